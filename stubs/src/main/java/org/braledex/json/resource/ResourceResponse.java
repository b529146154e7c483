/*
 * Stand-in for the REST framework's resource (outside code that cannot be had).
 */
package org.braledex.json.resource;

import org.braledex.json.JsonValue;

/**
 * A resource: its id and content.
 */
public class ResourceResponse {

    private final String id;
    private final JsonValue content;

    public ResourceResponse(String id, JsonValue content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public JsonValue getContent() {
        return content;
    }
}
