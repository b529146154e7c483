/*
 * Stand-in for the maker's shutdown listener (outside code that cannot be had). Minimal version
 * for the usage-reporting part.
 */
package org.braledex.util.thread.listener;

/**
 * Told when the server shuts down.
 */
public interface ShutdownListener {

    void shutdown();
}
