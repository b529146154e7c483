/*
 * Stand-in for the REST framework's query request (outside code that cannot be had).
 */
package org.braledex.json.resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.braledex.json.JsonPointer;
import org.braledex.util.query.QueryFilter;

/**
 * A query of the resources under a path: a filter and the fields to return.
 */
public class QueryRequest {

    private final String resourcePath;
    private final List<String> fields = new ArrayList<>();
    private QueryFilter<JsonPointer> queryFilter;

    QueryRequest(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public QueryFilter<JsonPointer> getQueryFilter() {
        return queryFilter;
    }

    public QueryRequest setQueryFilter(QueryFilter<JsonPointer> queryFilter) {
        this.queryFilter = queryFilter;
        return this;
    }

    /**
     * The fields to return; none means all.
     */
    public List<String> getFields() {
        return fields;
    }

    public QueryRequest addField(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
        return this;
    }
}
