package org.braledex.openam.sm.annotations.adapters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an attribute method that returns a duration, stored as a number in this unit.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TimeUnit {

    java.util.concurrent.TimeUnit value();
}
