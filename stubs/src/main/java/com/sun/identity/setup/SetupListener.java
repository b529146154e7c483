/*
 * Stand-in for the access-management server's setup listener API. The server finds the listeners
 * through java.util.ServiceLoader and calls each once setup is complete.
 */
package com.sun.identity.setup;

/**
 * Told when the server's setup is complete.
 */
public interface SetupListener {

    void setupComplete();
}
