/*
 * Stand-in for the access-management server's data layer API: a factory of connections to the
 * data store. The upgrade steps only hand it on, so it has no members; the host supplies one.
 */
package org.braledex.openam.sm.datalayer.api;

/**
 * Makes connections to the data store.
 */
public interface ConnectionFactory {
}
