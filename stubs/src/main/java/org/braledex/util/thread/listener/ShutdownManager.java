/*
 * Stand-in for the maker's shutdown manager (outside code that cannot be had). Minimal version for
 * the usage-reporting part; the server calls shutdown() when it stops.
 */
package org.braledex.util.thread.listener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;

/**
 * Keeps the listeners to tell at shutdown.
 */
@Singleton
public class ShutdownManager {

    private final List<Map.Entry<ShutdownPriority, ShutdownListener>> listeners = new ArrayList<>();

    public void addShutdownListener(ShutdownListener listener) {
        addShutdownListener(listener, ShutdownPriority.DEFAULT);
    }

    public synchronized void addShutdownListener(ShutdownListener listener, ShutdownPriority priority) {
        listeners.add(Map.entry(priority, listener));
    }

    /**
     * Tells every listener, highest priority first, then forgets them.
     */
    public synchronized void shutdown() {
        listeners.sort(Comparator.comparing(Map.Entry::getKey));
        listeners.forEach(entry -> entry.getValue().shutdown());
        listeners.clear();
    }
}
