/*
 * Stand-in for the access-management server's registry of annotated service configurations.
 * Called members only.
 */
package org.braledex.openam.sm;

/** The annotated service configurations of the server. */
public class AnnotatedServiceRegistry {
}
