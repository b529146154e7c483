/*
 * Stand-in for the maker's HTTP framework request (outside code that cannot be had).
 */
package org.braledex.http.protocol;

import java.net.URI;

/**
 * An HTTP request: method and URI.
 */
public final class Request {

    private String method = "GET";
    private URI uri;

    public String getMethod() {
        return method;
    }

    public Request setMethod(String method) {
        this.method = method;
        return this;
    }

    public URI getUri() {
        return uri;
    }

    public Request setUri(String uri) {
        this.uri = URI.create(uri);
        return this;
    }
}
