/*
 * Stand-in for the maker's HTTP framework handler (outside code that cannot be had).
 */
package org.braledex.http;

import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.services.context.Context;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;

/**
 * Answers a request.
 */
public interface Handler {

    Promise<Response, NeverThrowsException> handle(Context context, Request request);
}
