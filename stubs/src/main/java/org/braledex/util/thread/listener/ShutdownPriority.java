/*
 * Stand-in for the maker's shutdown priorities (outside code that cannot be had). Minimal version
 * for the usage-reporting part.
 */
package org.braledex.util.thread.listener;

/**
 * Order of shutdown: listeners of a higher priority are told first.
 */
public enum ShutdownPriority {
    HIGHEST, DEFAULT, LOWEST
}
