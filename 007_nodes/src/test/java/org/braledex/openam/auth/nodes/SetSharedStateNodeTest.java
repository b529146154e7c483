/*
 * Starts SetSharedStateNodePlugin and checks that it registers SetSharedStateNode with
 * PluginTools. It then builds the node through a child injector that supplies the assisted Config,
 * and runs the node once against a shared state holding a username.
 */
package org.braledex.openam.auth.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.assistedinject.Assisted;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.braledex.json.JsonValue;
import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.openam.plugins.PluginTools;
import org.braledex.openam.plugins.StartupType;
import org.junit.jupiter.api.Test;

class SetSharedStateNodeTest {

    @Test
    void pluginRegistersNodeThatSetsValuesAndCopiesPlaceholders() throws Exception {
        Injector injector = Guice.createInjector();
        // onStartup is the step that registers the node. The next line reads PluginTools from the
        // same injector to see the result.
        injector.getInstance(SetSharedStateNodePlugin.class).onStartup(StartupType.NORMAL_STARTUP);
        assertTrue(injector.getInstance(PluginTools.class).getRegisteredNodes().contains(SetSharedStateNode.class));
        // "role" is a literal value. "{{username}}" is a whole placeholder, so it copies the
        // shared value "demo". "x{{y}}" has text around the braces and is stored unchanged.
        SetSharedStateNode.Config config = () -> Map.of("role", "admin", "copy", "{{username}}", "odd", "x{{y}}");
        // The node's Config is an @Assisted dependency, so the child injector binds it to this
        // lambda.
        SetSharedStateNode node = injector.createChildInjector(binder -> binder
                .bind(Key.get(SetSharedStateNode.Config.class, Assisted.class)).toInstance(config))
                .getInstance(SetSharedStateNode.class);
        JsonValue shared = JsonValue.json(new HashMap<>(Map.of("username", "demo")));
        Action action = node.process(new TreeContext(shared, JsonValue.json(Map.of()), null, List.of()));
        assertEquals("outcome", action.outcome);
        assertEquals(Map.of("username", "demo", "role", "admin", "copy", "demo", "odd", "x{{y}}"),
                action.sharedState.getObject());
        // The input JsonValue keeps only its username: the node's new values appear in the
        // action's shared state, not in the caller's object.
        assertEquals(Map.of("username", "demo"), shared.getObject());
    }
}
