/*
 * Runs tree nodes from command-line options. main sorts the options into stored node config,
 * plugin service config, two state maps and an answer queue. Then, through one injector and one
 * realm, it optionally starts a plugin and builds each node in turn. A node is processed once, and
 * again with the filled callbacks when it sends callbacks and answers remain. Its final shared and
 * transient state, or its input where it returned null, feeds the next node.
 */
package org.braledex.examples;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.assistedinject.Assisted;
import com.sun.identity.sm.ServiceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;

import org.braledex.json.JsonValue;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.auth.node.api.AbstractNodeAmPlugin;
import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.ExternalRequestContext;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.plugins.PluginTools;
import org.braledex.openam.plugins.StartupType;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.openam.sm.annotations.AnnotatedService;
import org.braledex.openam.sm.annotations.AnnotatedServiceFactory;
import org.braledex.openam.sm.annotations.AnnotatedServiceGuiceModule;
import org.braledex.openam.sm.annotations.InstanceBuilder;
import org.braledex.util.i18n.PreferredLocales;

/**
 * Does the server's part for tree nodes: starts a node plugin through Guice (storing the realm
 * config of the services it starts), builds the node's config from stored values with the annotated
 * config machinery, creates the node with its assisted values (config, id, realm), calls
 * {@code process()} once without callbacks and, when it sends callbacks and answers are given, again
 * with the user's answers; prints the outcome, callbacks and states. Arguments: node classes
 * (comma-separated, run in turn on the states the previous one left), then any of
 * {@code plugin=CLASS}, {@code service.NAME=VALUE}, {@code config.NAME=VALUE} (stored config value;
 * map entries as {@code [key]=value}), {@code shared.KEY=VALUE}, {@code transient.KEY=VALUE},
 * {@code answer=VALUE} (one per callback: a password, a text, a name, or a choice index).
 */
public final class TreeNodeExample {

    /** Gives node configs the service annotation the server gives them. */
    @Config
    private interface NodeService {
    }

    private TreeNodeExample() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, Set<String>> config = new HashMap<>();
        Map<String, Set<String>> serviceConfig = new HashMap<>();
        Map<String, Object> shared = new LinkedHashMap<>();
        Map<String, Object> transientState = new LinkedHashMap<>();
        List<String> answers = new ArrayList<>();
        String plugin = null;
        // args[0] lists the nodes and every later argument is an option, so at least one argument
        // is needed; with none, subList(1, 0) fails.
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            // The limit of 2 keeps any later '=' in the value: config.url=a=b stores "a=b" under
            // url. Each option needs an '=', since nameAndValue[1] is read in every branch.
            String[] nameAndValue = arg.split("=", 2);
            // Only the first dot splits kind from name, so config.a.b=x names a.b, while answer=7
            // has no dot and reaches the default branch.
            String[] kindAndName = nameAndValue[0].split("\\.", 2);
            switch (kindAndName[0]) {
                // Repeating config.NAME builds a multi-valued attribute; a value given twice is
                // kept once.
                case "config" -> config.computeIfAbsent(kindAndName[1], name -> new HashSet<>()).add(nameAndValue[1]);
                case "service" -> serviceConfig.computeIfAbsent(kindAndName[1], name -> new HashSet<>())
                        .add(nameAndValue[1]);
                // A repeated key keeps its last value; the linked map keeps argument order when
                // the state is printed.
                case "shared" -> shared.put(kindAndName[1], nameAndValue[1]);
                case "transient" -> transientState.put(kindAndName[1], nameAndValue[1]);
                case "plugin" -> plugin = nameAndValue[1];
                // Any kind not matched above becomes an answer; answers are consumed front to back
                // across all nodes.
                default -> answers.add(nameAndValue[1]);
            }
        }
        Injector injector = Guice.createInjector(new AnnotatedServiceGuiceModule());
        Realm realm = new Realm();
        if (plugin != null) {
            startPlugin(injector, Class.forName(plugin), realm, serviceConfig);
        }
        PreferredLocales locales = new PreferredLocales(Locale.ENGLISH);
        ExternalRequestContext request = new ExternalRequestContext(locales, "127.0.0.1");
        TreeContext context = new TreeContext(JsonValue.json(shared), JsonValue.json(transientState), request,
                List.of());
        for (String nodeClass : args[0].split(",")) {
            System.out.println("node " + nodeClass);
            // Each node gets a copy because createNode adds defaults with putIfAbsent; a shared
            // map would let one node's default block a later node's same-named default.
            Node node = createNode(injector, Class.forName(nodeClass).asSubclass(Node.class), realm,
                    new HashMap<>(config));
            // Node classes must carry Node.Metadata, or the next line fails.
            Node.Metadata metadata = node.getClass().getAnnotation(Node.Metadata.class);
            System.out.println("outcomes: " + injector.getInstance(metadata.outcomeProvider())
                    .getOutcomes(locales, JsonValue.json(Map.of())));
            Action action = process(node, context);
            // One answer is taken per callback, so enough must remain for all of them; with none
            // left the node keeps its first result.
            if (action.sendingCallbacks() && !answers.isEmpty()) {
                for (Callback callback : action.callbacks) {
                    answer(callback, answers.remove(0));
                }
                // The callbacks were answered in place and are resubmitted; states come from the
                // first result, else from this node's input.
                action = process(node, new TreeContext(state(action.sharedState, context.sharedState),
                        state(action.transientState, context.transientState), request, action.callbacks));
            }
            context = new TreeContext(state(action.sharedState, context.sharedState),
                    state(action.transientState, context.transientState), request, List.of());
        }
    }

    /**
     * Installs and starts the plugin; stores the realm's configuration of the services it starts
     * (from the {@code service.NAME=VALUE} arguments, if any), as the server does when it is saved.
     */
    @SuppressWarnings("unchecked")
    static void startPlugin(Injector injector, Class<?> pluginClass, Realm realm,
            Map<String, Set<String>> serviceConfig) throws Exception {
        // The class must extend AbstractNodeAmPlugin, or the cast fails.
        AbstractNodeAmPlugin plugin = (AbstractNodeAmPlugin) injector.getInstance(pluginClass);
        plugin.onInstall();
        plugin.onStartup(StartupType.NORMAL_STARTUP);
        PluginTools tools = injector.getInstance(PluginTools.class);
        System.out.println("plugin " + plugin.getPluginVersion() + " registered " + tools.getRegisteredNodes());
        for (Class<?> service : tools.getStartedServices()) {
            // Without service.* options nothing is stored for any started service.
            if (!serviceConfig.isEmpty()) {
                AnnotatedService<?> annotated = injector.getInstance(AnnotatedServiceFactory.class).create(service);
                // The same map goes to every started service, so defaults added for one remain for
                // the next; given values are never replaced.
                annotated.getAttributes().forEach(a -> serviceConfig.putIfAbsent(a.attributeName, a.defaultValues));
                Object instance = injector.getInstance(InstanceBuilder.class).buildInstance(Optional.of(realm),
                        annotated, () -> new ServiceConfig(service.getSimpleName(), serviceConfig));
                injector.getInstance(AnnotatedServiceRegistry.class)
                        .setRealmSingleton((Class<Object>) service, realm, instance);
            }
        }
    }

    /** Creates a node as the server does, from its stored config (schema defaults for the rest). */
    static Node createNode(Injector injector, Class<? extends Node> nodeClass, Realm realm,
            Map<String, Set<String>> stored) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Object> configClass = (Class<Object>) nodeClass.getAnnotation(Node.Metadata.class).configClass();
        AnnotatedService<Object> service = injector.getInstance(AnnotatedServiceFactory.class)
                .create(configClass, NodeService.class.getAnnotation(Config.class));
        // Stored values win and only missing attributes get defaults: stored {mode=[a]} with
        // defaults mode=[b], retries=[3] gives {mode=[a], retries=[3]}.
        service.getAttributes().forEach(a -> stored.putIfAbsent(a.attributeName, a.defaultValues));
        Object config = injector.getInstance(InstanceBuilder.class).buildInstance(Optional.of(realm), service,
                () -> new ServiceConfig(nodeClass.getSimpleName(), stored));
        // A child injector supplies the @Assisted config, a new random id per call, and the realm;
        // other dependencies come from the parent.
        return injector.createChildInjector(binder -> {
            binder.bind(Key.get(configClass, Assisted.class)).toInstance(config);
            binder.bind(Key.get(UUID.class, Assisted.class)).toInstance(UUID.randomUUID());
            binder.bind(Key.get(Realm.class, Assisted.class)).toInstance(realm);
        }).getInstance(nodeClass);
    }

    /**
     * Prints the outcome, each callback and the effective states, then returns the action for main
     * to read.
     */
    private static Action process(Node node, TreeContext context) throws Exception {
        Action action = node.process(context);
        System.out.println("outcome: " + action.outcome);
        for (Callback callback : action.callbacks) {
            System.out.println("callback: " + describe(callback));
        }
        System.out.println("shared state: " + state(action.sharedState, context.sharedState));
        System.out.println("transient state: " + state(action.transientState, context.transientState));
        return action;
    }

    /**
     * A null state means the node left that state as given.
     */
    private static JsonValue state(JsonValue replaced, JsonValue own) {
        return replaced != null ? replaced : own;
    }

    /**
     * Other callback types, NameCallback among them, print only their class name.
     */
    private static String describe(Callback callback) {
        if (callback instanceof PasswordCallback password) {
            return "password \"" + password.getPrompt() + "\"";
        }
        if (callback instanceof TextInputCallback text) {
            return "text \"" + text.getPrompt() + "\"";
        }
        if (callback instanceof ChoiceCallback choice) {
            return "choice \"" + choice.getPrompt() + "\" " + Arrays.toString(choice.getChoices());
        }
        return callback.getClass().getSimpleName();
    }

    /**
     * A choice answer is parsed as an index, so "1" picks the second choice; any other callback
     * type ignores its answer, which main has already used up.
     */
    private static void answer(Callback callback, String answer) {
        if (callback instanceof PasswordCallback password) {
            password.setPassword(answer.toCharArray());
        } else if (callback instanceof ChoiceCallback choice) {
            choice.setSelectedIndex(Integer.parseInt(answer));
        } else if (callback instanceof TextInputCallback text) {
            text.setText(answer);
        } else if (callback instanceof NameCallback name) {
            name.setName(answer);
        }
    }
}
