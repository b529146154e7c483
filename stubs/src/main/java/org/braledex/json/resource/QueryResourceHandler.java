/*
 * Stand-in for the REST framework's query result handler (outside code that cannot be had).
 */
package org.braledex.json.resource;

/**
 * Takes the resources a query finds.
 */
public interface QueryResourceHandler {

    /**
     * Returns false to end the query.
     */
    boolean handleResource(ResourceResponse resource);
}
