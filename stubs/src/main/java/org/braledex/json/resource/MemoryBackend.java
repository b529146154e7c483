/*
 * Stand-in for a resource provider of the access-management server (such as its metrics
 * endpoint): resources kept in memory, queried with the request's filter and fields.
 */
package org.braledex.json.resource;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.braledex.json.JsonValue;
import org.braledex.services.context.Context;

/**
 * Resources in memory, each with flat object content.
 */
public class MemoryBackend implements RequestHandler {

    private final Collection<ResourceResponse> resources;

    public MemoryBackend(Collection<ResourceResponse> resources) {
        this.resources = List.copyOf(resources);
    }

    @Override
    public void handleQuery(Context context, QueryRequest request, QueryResourceHandler handler) {
        for (ResourceResponse resource : resources) {
            Map<?, ?> content = (Map<?, ?>) resource.getContent().getObject();
            if (request.getQueryFilter() != null && !request.getQueryFilter().matches(
                    pointer -> "_id".equals(pointer.leaf()) ? resource.getId() : content.get(pointer.leaf()))) {
                continue;
            }
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("_id", resource.getId());
            content.forEach((name, value) -> {
                if (request.getFields().isEmpty() || request.getFields().contains(name)) {
                    fields.put((String) name, value);
                }
            });
            if (!handler.handleResource(new ResourceResponse(resource.getId(), JsonValue.json(fields)))) {
                return;
            }
        }
    }
}
