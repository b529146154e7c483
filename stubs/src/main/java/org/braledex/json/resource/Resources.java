/*
 * Stand-in for the REST framework's resource utilities (outside code that cannot be had).
 */
package org.braledex.json.resource;

/**
 * Connection factories over request handlers.
 */
public final class Resources {

    private Resources() {
    }

    /**
     * A factory whose connections hand each request straight to the handler, in this process.
     */
    public static ConnectionFactory newInternalConnectionFactory(RequestHandler handler) {
        return () -> handler::handleQuery;
    }
}
