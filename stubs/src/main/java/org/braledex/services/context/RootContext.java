/*
 * Stand-in for the REST framework's root request context (outside code that cannot be had).
 */
package org.braledex.services.context;

/**
 * The first context of a chain.
 */
public class RootContext implements Context {

    @Override
    public Context getParent() {
        return null;
    }
}
