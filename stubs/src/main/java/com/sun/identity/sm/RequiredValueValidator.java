/*
 * Stand-in for the access-management server's attribute validator that refuses an empty value.
 * The annotated config only names its class.
 */
package com.sun.identity.sm;

/** Refuses an attribute without a value. */
public class RequiredValueValidator {
}
