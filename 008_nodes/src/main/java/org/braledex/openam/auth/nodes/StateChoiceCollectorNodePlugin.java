package org.braledex.openam.auth.nodes;

import java.util.Arrays;

import javax.inject.Inject;

import org.braledex.openam.auth.node.api.AbstractNodeAmPlugin;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.plugins.PluginException;
import org.braledex.openam.sm.AnnotatedServiceRegistry;

/**
 * Plugin implementation.
 *
 * This implementation simply registers the nodeClasses to the node registry.
 */
public class StateChoiceCollectorNodePlugin extends AbstractNodeAmPlugin {

    private final AnnotatedServiceRegistry serviceRegistry;

    /**
     * Create the plugin instance.
     *
     * @param serviceRegistry A service registry instance.
     */
    @Inject
    public StateChoiceCollectorNodePlugin(AnnotatedServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

    @Override
    public void onStartup() throws PluginException {
        // Every class returned by getNodes is registered at startup, so a node missing from that
        // list never becomes available.
        for (Class<? extends Node> nodeClass : getNodes()) {
            pluginTools.registerAuthNode(nodeClass);
        }
    }

    /**
     * Returns a list of all the nodes in this plugin.
     *
     * @return A list of node classes.
     */
    protected Iterable<? extends Class<? extends Node>> getNodes() {
        // Add any new node class here so that onStartup registers it.
        return Arrays.asList(StateChoiceCollectorNode.class);
    }

}
