/*
 * Stand-in for the access-management server's tree node API: base of a plugin that brings nodes.
 * The server starts it through Guice. Called members only.
 */
package org.braledex.openam.auth.node.api;

import java.util.Map;

import javax.inject.Inject;

import org.braledex.openam.plugins.AmPlugin;
import org.braledex.openam.plugins.PluginException;
import org.braledex.openam.plugins.PluginTools;
import org.braledex.openam.plugins.StartupType;

/** A plugin whose nodes are installed and registered with the server's plugin tools. */
public abstract class AbstractNodeAmPlugin implements AmPlugin {

    @Inject
    protected PluginTools pluginTools;

    public abstract String getPluginVersion();

    /** The node classes by the plugin version that brought them. */
    protected Map<String, Iterable<? extends Class<? extends Node>>> getNodesByVersion() {
        return Map.of();
    }

    public void onInstall() throws PluginException {
        for (Iterable<? extends Class<? extends Node>> nodes : getNodesByVersion().values()) {
            for (Class<? extends Node> node : nodes) {
                pluginTools.installAuthNode(node);
            }
        }
    }

    public void onStartup(StartupType startupType) throws PluginException {
        onStartup();
        for (Iterable<? extends Class<? extends Node>> nodes : getNodesByVersion().values()) {
            for (Class<? extends Node> node : nodes) {
                pluginTools.registerAuthNode(node);
            }
        }
    }

    public void onStartup() throws PluginException {
    }

    public void upgrade(String fromVersion) throws PluginException {
    }
}
