/*
 * Stand-in for the maker's HTTP framework base of Apache HttpClient 4 clients (outside code that
 * cannot be had).
 */
package org.braledex.http.apache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;

/**
 * Turns framework requests into Apache requests and Apache responses into framework responses.
 */
public abstract class AbstractHttpClient {

    private final Supplier<ByteArrayOutputStream> storage;

    protected AbstractHttpClient(Supplier<ByteArrayOutputStream> storage) {
        this.storage = storage;
    }

    protected HttpUriRequest createHttpUriRequest(Request request) {
        return RequestBuilder.create(request.getMethod()).setUri(request.getUri()).build();
    }

    /**
     * Reads the status and the whole entity, then closes the Apache response.
     */
    protected Response createResponse(CloseableHttpResponse response) throws IOException {
        try (response) {
            ByteArrayOutputStream entity = storage.get();
            if (response.getEntity() != null) {
                response.getEntity().writeTo(entity);
            }
            return new Response(response.getStatusLine().getStatusCode(),
                    entity.toString(StandardCharsets.UTF_8), null);
        }
    }
}
