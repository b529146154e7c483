/*
 * Stand-in for the access-management server's upgrade framework: the annotation that orders the
 * upgrade steps.
 */
package org.braledex.openam.upgrade;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the steps (class names) that must run before the annotated step.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UpgradeStepInfo {

    String[] dependsOn() default {};
}
