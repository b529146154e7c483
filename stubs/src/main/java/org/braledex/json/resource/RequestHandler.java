/*
 * Stand-in for the REST framework's request handler (outside code that cannot be had); only queries.
 */
package org.braledex.json.resource;

import org.braledex.services.context.Context;

/**
 * Handles the requests sent to a resource path.
 */
public interface RequestHandler {

    void handleQuery(Context context, QueryRequest request, QueryResourceHandler handler) throws ResourceException;
}
