/*
 * Stand-in for the access-management server's source of the allowed values of a choice
 * attribute. The annotated config only checks that a class extends it.
 */
package com.sun.identity.sm;

/** Gives the allowed values of a choice attribute. */
public abstract class ChoiceValues {
}
