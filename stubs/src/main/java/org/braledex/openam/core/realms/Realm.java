/*
 * Stand-in for the access-management server's realm: the annotated config only hands it on.
 */
package org.braledex.openam.core.realms;

/** A realm of the server. */
public class Realm {
}
