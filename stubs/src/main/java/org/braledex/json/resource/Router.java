/*
 * Stand-in for the REST framework's router (outside code that cannot be had).
 */
package org.braledex.json.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.braledex.services.context.Context;

/**
 * Sends each request to the handler of the longest route that its path equals or starts with
 * (followed by "/").
 */
public class Router implements RequestHandler {

    private final Map<String, RequestHandler> routes = new ConcurrentHashMap<>();

    public Router addRoute(String path, RequestHandler handler) {
        routes.put(path, handler);
        return this;
    }

    @Override
    public void handleQuery(Context context, QueryRequest request, QueryResourceHandler handler)
            throws ResourceException {
        String path = request.getResourcePath();
        String best = null;
        for (String route : routes.keySet()) {
            if ((path.equals(route) || path.startsWith(route + "/"))
                    && (best == null || route.length() > best.length())) {
                best = route;
            }
        }
        if (best == null) {
            throw new ResourceException(404, "No route for " + path);
        }
        routes.get(best).handleQuery(context, request, handler);
    }
}
