/*
 * Stand-in for the access-management server's validator of an attribute's indexed values. The
 * annotated config only names it.
 */
package org.braledex.openam.sm.validation;

/** Rejects repeated values of an indexed attribute. */
public class UniqueIndexedValuesValidator {
}
