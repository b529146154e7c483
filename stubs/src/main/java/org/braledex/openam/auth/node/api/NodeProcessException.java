/*
 * Stand-in for the access-management server's tree node API: a node failure. Called members only.
 */
package org.braledex.openam.auth.node.api;

/** A node could not be built or could not process. */
public class NodeProcessException extends Exception {

    public NodeProcessException(String message) {
        super(message);
    }
}
