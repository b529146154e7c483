/*
 * Stand-in for the access-management server's annotation of a sub configuration method. Called
 * members only.
 */
package org.braledex.openam.annotations.sm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method that returns a sub configuration. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubConfig {

    /** The validator of the sub configuration; Void for none. */
    Class<?> validator() default Void.class;
}
