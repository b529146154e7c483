/*
 * Stand-in for the access-management server's second validator interface of a whole service
 * configuration. The annotated config only checks that a class implements it.
 */
package org.braledex.openam.sm;

/** Validates a service configuration. */
public interface ServiceConfigValidatorV2 {
}
