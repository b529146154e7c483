/*
 * Stand-in for the access-management server's plugin API: a plugin the server installs and starts.
 */
package org.braledex.openam.plugins;

/** A plugin of the server. */
public interface AmPlugin {

    String getPluginVersion();

    void onInstall() throws PluginException;

    void onStartup(StartupType startupType) throws PluginException;
}
