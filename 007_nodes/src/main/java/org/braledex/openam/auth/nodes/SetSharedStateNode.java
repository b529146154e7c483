/*
 * Builds an updated shared state for an authentication tree. It starts from the incoming shared
 * state and writes every configured key/value pair into it, resolving any value written as
 * {{name}} to the incoming state's value for name. The result replaces the shared state on the
 * node's single outcome, so later nodes see the configured keys.
 */
package org.braledex.openam.auth.nodes;

import com.google.inject.assistedinject.Assisted;
import com.sun.identity.shared.debug.Debug;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.braledex.json.JsonValue;
import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.auth.node.api.SingleOutcomeNode;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.openam.core.CoreWrapper;

/**
 * Simple node to set attributes in the shared state to whatever you like.
 */
@Node.Metadata(outcomeProvider = SingleOutcomeNode.OutcomeProvider.class, configClass = SetSharedStateNode.Config.class)
public class SetSharedStateNode extends SingleOutcomeNode {

    private static final String DEBUG_FILE = "SetSharedStateNode";
    protected Debug debug = Debug.getInstance(DEBUG_FILE);

    private final Config config;

    private final CoreWrapper coreWrapper;

    /**
     * Constructor.
     *
     * @param config Node configuration.
     * @param coreWrapper Core wrapper used to look up identities.
     */
    @Inject
    public SetSharedStateNode(@Assisted Config config, CoreWrapper coreWrapper) {
        this.config = config;
        this.coreWrapper = coreWrapper;
    }

    @Override
    public Action process(TreeContext context) {
        debug.message("[" + DEBUG_FILE + "]: Starting");
        coreWrapper.getIdentity(context.sharedState.get("username").asString(), context.sharedState.get("realm").asString());

        JsonValue newSharedState = context.sharedState.copy();
        // Keys are visited in the map's iteration order, and a configured key that already exists
        // in the shared state is overwritten.
        Set<String> configKeys = config.properties().keySet();
        debug.message("[" + DEBUG_FILE + "]: Old shared state: " + context.sharedState.toString());
        for (String key : configKeys) {
            debug.message("[" + DEBUG_FILE + "]: Setting shared state attribute " + key);
            String value = config.properties().get(key);
            // If the value equals {{ attribute }}, replace with the shared state values for that attribute
            if (value.indexOf("{{") == 0 && value.indexOf("}}") == value.length() -2)  {
                // For "{{username}}" (length 12) the substring runs from 2 to 10, giving
                // "username". Lookups read the incoming state, so keys set earlier in this loop
                // are not seen.
                value = context.sharedState.get(value.substring(2, value.length() - 2)).asString();
                debug.message("[" + DEBUG_FILE + "]: Found existing shared state attribute " + value);
            }
            debug.message("[" + DEBUG_FILE + "]: Setting new shared state value " + key + " = " + value);
            newSharedState.put(key, value);
        }
        debug.message("[" + DEBUG_FILE + "]: New shared state: " + newSharedState.toString());

        // The edited newSharedState, not the context's own state object, is what later nodes
        // receive.
        return goToNext().replaceSharedState(newSharedState).build();
    }

    /**
     * Node configuration.
     */
    public interface Config {
        @Attribute(order = 100)
        Map<String, String> properties();
    }
}
