/*
 * Registers the shared-state node with the platform when the plugin starts: onStartup walks the
 * classes returned by getNodes and registers each one as an authentication node.
 */
package org.braledex.openam.auth.nodes;

import java.util.Arrays;

import javax.inject.Inject;

import org.braledex.openam.auth.node.api.AbstractNodeAmPlugin;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.plugins.PluginException;
import org.braledex.openam.sm.AnnotatedServiceRegistry;

/**
 * Plugin that registers the SetSharedStateNode.
 */
public class SetSharedStateNodePlugin extends AbstractNodeAmPlugin {

    private final AnnotatedServiceRegistry serviceRegistry;

    @Inject
    public SetSharedStateNodePlugin(AnnotatedServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    @Override
    public String getPluginVersion() {
        // Version string this plugin reports to the platform.
        return "1.0.0";
    }

    @Override
    public void onStartup() throws PluginException {
        for (Class<? extends Node> node : getNodes()) {
            pluginTools.registerAuthNode(node);
        }
    }

    /**
     * Subclasses can override this list to register further node classes through the same startup
     * loop.
     */
    protected Iterable<? extends Class<? extends Node>> getNodes() {
        return Arrays.asList(SetSharedStateNode.class);
    }
}
