/*
 * Stand-in for the access-management server's plugin API: how the server starts. Called members only.
 */
package org.braledex.openam.plugins;

/** Why plugins are started. */
public enum StartupType {
    FIRST_TIME_INSTALL, FIRST_TIME_DEMO_INSTALL, NORMAL_STARTUP
}
