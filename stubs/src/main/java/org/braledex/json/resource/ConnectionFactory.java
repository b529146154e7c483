/*
 * Stand-in for the REST framework's connection factory (outside code that cannot be had).
 */
package org.braledex.json.resource;

/**
 * Hands out connections to resources.
 */
public interface ConnectionFactory {

    Connection getConnection() throws ResourceException;
}
