/*
 * Tests StateChoiceCollectorNode, which reads a JSON array of choices from shared state under
 * "choices". The node asks the user to choose when there are several, takes a single choice
 * directly, and ends with "notFound" for anything else. Before each test a fresh injector starts
 * the plugin, which must register the node, and builds the node with an assisted Config and UUID.
 */
package org.braledex.openam.auth.nodes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.assistedinject.Assisted;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;

import org.braledex.json.JsonValue;
import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.openam.plugins.PluginTools;
import org.braledex.openam.plugins.StartupType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StateChoiceCollectorNodeTest {

    private StateChoiceCollectorNode node;

    @BeforeEach
    void startPluginAndCreateNode() throws Exception {
        Injector injector = Guice.createInjector();
        injector.getInstance(StateChoiceCollectorNodePlugin.class).onStartup(StartupType.NORMAL_STARTUP);
        assertTrue(injector.getInstance(PluginTools.class).getRegisteredNodes()
                .contains(StateChoiceCollectorNode.class));
        // The Config has only default methods, and the UUID is random because no test depends on
        // the node id.
        node = injector.createChildInjector(binder -> {
            binder.bind(Key.get(StateChoiceCollectorNode.Config.class, Assisted.class))
                    .toInstance(new StateChoiceCollectorNode.Config() { });
            binder.bind(Key.get(UUID.class, Assisted.class)).toInstance(UUID.randomUUID());
        }).getInstance(StateChoiceCollectorNode.class);
    }

    /**
     * The choices text goes into shared state unparsed; transient state is empty and there is no
     * request context.
     */
    private Action process(String choices, List<? extends Callback> callbacks) throws Exception {
        return node.process(new TreeContext(JsonValue.json(new HashMap<>(Map.of("choices", choices))),
                JsonValue.json(Map.of()), null, callbacks));
    }

    @Test
    void asksForOneOfSeveralAndStoresTheChosen() throws Exception {
        // With two choices and no callbacks, the node asks with a ChoiceCallback whose choices
        // keep the array order.
        Action ask = process("[\"red\",\"green\"]", List.of());
        ChoiceCallback callback = (ChoiceCallback) ask.callbacks.get(0);
        assertArrayEquals(new String[] {"red", "green"}, callback.getChoices());
        // Index 1 selects "green". Sending the callback back gives outcome "found", and "choices"
        // in shared state is replaced by the chosen string.
        callback.setSelectedIndex(1);
        Action chosen = process("[\"red\",\"green\"]", List.of(callback));
        assertEquals("found", chosen.outcome);
        assertEquals("green", chosen.sharedState.get("choices").asString());
    }

    @Test
    void takesASingleChoiceAndRejectsTextThatIsNoArray() throws Exception {
        // A one-element array is taken at once: no callback is asked for, and "blue" replaces the
        // array in shared state.
        assertEquals("blue", process("[\"blue\"]", List.of()).sharedState.get("choices").asString());
        // "blue" without brackets does not parse as an array, so the node ends with notFound.
        assertEquals("notFound", process("blue", List.of()).outcome);
    }

    @Test
    void takesNotFoundForAnEmptyArrayOrAnAbsentKey() throws Exception {
        // An empty array and a shared state without "choices" both give notFound.
        assertEquals("notFound", process("[]", List.of()).outcome);
        assertEquals("notFound", node.process(new TreeContext(JsonValue.json(new HashMap<>()),
                JsonValue.json(Map.of()), null, List.of())).outcome);
    }
}
