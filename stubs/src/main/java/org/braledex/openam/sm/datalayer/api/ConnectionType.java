/*
 * Stand-in for the access-management server's data layer API: the kinds of data store
 * connection.
 */
package org.braledex.openam.sm.datalayer.api;

/**
 * A kind of data store connection.
 */
public enum ConnectionType {
    DATA_LAYER
}
