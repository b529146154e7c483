/*
 * Stand-in for the maker's HTTP framework client (outside code that cannot be had).
 */
package org.braledex.http;

import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.services.context.RootContext;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;

/**
 * Sends requests through a handler.
 */
public final class Client {

    private final Handler handler;

    public Client(Handler handler) {
        this.handler = handler;
    }

    public Promise<Response, NeverThrowsException> send(Request request) {
        return handler.handle(new RootContext(), request);
    }
}
