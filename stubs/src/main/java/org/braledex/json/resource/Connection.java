/*
 * Stand-in for the REST framework's connection (outside code that cannot be had); only queries.
 */
package org.braledex.json.resource;

import org.braledex.services.context.Context;

/**
 * A connection that requests are sent on.
 */
public interface Connection {

    /**
     * Sends a query; each resource found is handed to the handler until it returns false.
     */
    void query(Context context, QueryRequest request, QueryResourceHandler handler) throws ResourceException;
}
