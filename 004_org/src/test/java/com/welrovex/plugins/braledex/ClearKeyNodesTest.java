/*
 * Tests the plugin's install and startup, which start the realm config service and register the
 * nodes, and then runs the registration check, register, fraud check and reset pairing nodes in
 * turn over one shared state map. Each node is built by a child injector that binds the realm and
 * an empty FraudCheckNode config under @Assisted. The realm's config service singleton has to be
 * set through configure before FraudCheckNode is built, or its constructor throws.
 */
package com.welrovex.plugins.braledex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.assistedinject.Assisted;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.braledex.json.JsonValue;
import org.braledex.openam.auth.node.api.ExternalRequestContext;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.auth.node.api.NodeProcessException;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.plugins.PluginTools;
import org.braledex.openam.plugins.StartupType;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.junit.jupiter.api.Test;

class ClearKeyNodesTest {

    private final Injector injector = Guice.createInjector();
    private final Realm realm = new Realm();
    private final AnnotatedServiceRegistry registry = injector.getInstance(AnnotatedServiceRegistry.class);

    /**
     * Returns the outcome of one node run; the shared JSON is passed in as is, so what one node
     * writes, such as deviceType, is read by the next node; transient state is empty, the client
     * address is loopback and there are no callbacks.
     */
    private String process(Class<? extends Node> type, JsonValue shared) throws Exception {
        return injector.createChildInjector(binder -> {
            binder.bind(Key.get(Realm.class, Assisted.class)).toInstance(realm);
            // The anonymous Config overrides nothing, so it compiles only because every method of
            // that interface has a default.
            binder.bind(Key.get(FraudCheckNode.Config.class, Assisted.class)).toInstance(new FraudCheckNode.Config() { });
        }).getInstance(type).process(new TreeContext(shared, JsonValue.json(Map.of()),
                new ExternalRequestContext(null, "127.0.0.1"), List.of())).outcome;
    }

    private void configure() {
        // Sets the realm's config service singleton; the second test shows FraudCheckNode
        // construction throwing before this call.
        registry.setRealmSingleton(WelrovexConfigService.class, realm, new WelrovexConfigService() {
            public char[] getPassword() {
                return "pw".toCharArray();
            }

            public String getClearKeyUrl() {
                return "http://127.0.0.1/";
            }
        });
    }

    @Test
    void pluginNodesRegisterCheckFraudCheckAndResetAPairing() throws Exception {
        ClearKeyPlugin plugin = injector.getInstance(ClearKeyPlugin.class);
        plugin.onInstall();
        plugin.onStartup(StartupType.NORMAL_STARTUP);
        PluginTools tools = injector.getInstance(PluginTools.class);
        assertTrue(tools.getStartedServices().contains(WelrovexConfigService.class));
        assertTrue(tools.getRegisteredNodes().contains(FraudCheckNode.class));
        configure();
        // Copied into a HashMap because Map.of is immutable and the register node writes into
        // shared state.
        JsonValue shared = JsonValue.json(new HashMap<>(Map.of("username", "bob", "clearKeyBlackBox", "firefox|mac")));
        // Outcomes change as the pairing changes: "false" before registering, "true" after, fraud
        // check "A" while paired and "D" once the pairing is reset.
        assertEquals("false", process(ClearKeyRegistrationCheckNode.class, shared));
        process(ClearKeyRegisterNode.class, shared);
        assertEquals("firefox", shared.get("deviceType").asString());
        assertEquals("true", process(ClearKeyRegistrationCheckNode.class, shared));
        assertEquals("A", process(FraudCheckNode.class, shared));
        process(ClearKeyResetPairingNode.class, shared);
        assertEquals("D", process(FraudCheckNode.class, shared));
    }

    @Test
    void missingRealmConfigFailsTheNodeAndMissingUsernameGoesToError() throws Exception {
        // Built directly, before configure, so the constructor finds no realm config and throws
        // with this exact message.
        NodeProcessException e = assertThrows(NodeProcessException.class,
                () -> new FraudCheckNode(realm, registry, new FraudCheckNode.Config() { }));
        assertEquals("No welrovex ClearKey Configuration was found in the Realm.", e.getMessage());
        configure();
        // No username in shared state: both nodes take the "ERROR" outcome instead of throwing.
        JsonValue shared = JsonValue.json(new HashMap<>(Map.of("clearKeyBlackBox", "firefox|mac")));
        assertEquals("ERROR", process(ClearKeyRegistrationCheckNode.class, shared));
        assertEquals("ERROR", process(FraudCheckNode.class, shared));
    }
}
