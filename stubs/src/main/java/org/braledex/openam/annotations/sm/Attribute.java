/*
 * Stand-in for the access-management server's annotation of a configuration attribute method.
 * Called members only.
 */
package org.braledex.openam.annotations.sm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method that returns the value of an attribute. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Attribute {

    /** The position of the attribute in the schema. */
    int order();

    /** The attribute validator classes. */
    Class<?>[] validators() default {};

    /** Whether a value is required. */
    boolean requiredValue() default false;

    /** The ChoiceValues class of the allowed values; Void for any value. */
    Class<?> choiceValuesClass() default Void.class;

    /** The least length of a value. */
    int minLength() default 0;
}
