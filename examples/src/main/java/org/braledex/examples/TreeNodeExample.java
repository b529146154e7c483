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
import org.braledex.openam.sm.annotations.AnnotatedService;
import org.braledex.openam.sm.annotations.AnnotatedServiceFactory;
import org.braledex.openam.sm.annotations.AnnotatedServiceGuiceModule;
import org.braledex.openam.sm.annotations.InstanceBuilder;
import org.braledex.util.i18n.PreferredLocales;

/**
 * Does the server's part for tree nodes: starts a node plugin through Guice, builds the node's
 * config from stored values with the annotated config machinery, creates the node with its
 * assisted values (config, id, realm), calls {@code process()} once without callbacks and, when it
 * sends callbacks and answers are given, again with the user's answers; prints the outcome,
 * callbacks and states. Arguments: plugin class, node class, then any of {@code config.NAME=VALUE}
 * (stored config value; map entries as {@code [key]=value}), {@code shared.KEY=VALUE},
 * {@code transient.KEY=VALUE}, {@code answer=VALUE} (one per callback: a password, a name, or a
 * choice index).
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
        Map<String, Object> shared = new LinkedHashMap<>();
        Map<String, Object> transientState = new LinkedHashMap<>();
        List<String> answers = new ArrayList<>();
        String plugin = null;
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            String[] nameAndValue = arg.split("=", 2);
            String[] kindAndName = nameAndValue[0].split("\\.", 2);
            switch (kindAndName[0]) {
                case "config" -> config.computeIfAbsent(kindAndName[1], name -> new HashSet<>()).add(nameAndValue[1]);
                case "shared" -> shared.put(kindAndName[1], nameAndValue[1]);
                case "transient" -> transientState.put(kindAndName[1], nameAndValue[1]);
                case "plugin" -> plugin = nameAndValue[1];
                default -> answers.add(nameAndValue[1]);
            }
        }
        Injector injector = Guice.createInjector(new AnnotatedServiceGuiceModule());
        Node node = createNode(injector, plugin == null ? null : Class.forName(plugin),
                Class.forName(args[0]).asSubclass(Node.class), config);
        Node.Metadata metadata = node.getClass().getAnnotation(Node.Metadata.class);
        PreferredLocales locales = new PreferredLocales(Locale.ENGLISH);
        System.out.println("outcomes: " + injector.getInstance(metadata.outcomeProvider())
                .getOutcomes(locales, JsonValue.json(Map.of())));

        ExternalRequestContext request = new ExternalRequestContext(locales, "127.0.0.1");
        TreeContext context = new TreeContext(JsonValue.json(shared), JsonValue.json(transientState), request,
                List.of());
        Action action = process(node, context);
        if (action.sendingCallbacks() && !answers.isEmpty()) {
            for (int i = 0; i < action.callbacks.size(); i++) {
                answer(action.callbacks.get(i), answers.get(i));
            }
            process(node, new TreeContext(state(action.sharedState, context.sharedState),
                    state(action.transientState, context.transientState), request, action.callbacks));
        }
    }

    /** Starts the plugin (if the node has one) and creates its node as the server does. */
    static Node createNode(Injector injector, Class<?> pluginClass, Class<? extends Node> nodeClass,
            Map<String, Set<String>> stored) throws Exception {
        if (pluginClass != null) {
            AbstractNodeAmPlugin plugin = (AbstractNodeAmPlugin) injector.getInstance(pluginClass);
            plugin.onInstall();
            plugin.onStartup(StartupType.NORMAL_STARTUP);
            Set<Class<?>> registered = injector.getInstance(PluginTools.class).getRegisteredNodes();
            System.out.println("plugin " + plugin.getPluginVersion() + " registered " + registered);
            if (!registered.contains(nodeClass)) {
                throw new IllegalArgumentException(nodeClass + " is not registered by " + pluginClass);
            }
        }
        @SuppressWarnings("unchecked")
        Class<Object> configClass = (Class<Object>) nodeClass.getAnnotation(Node.Metadata.class).configClass();
        AnnotatedService<Object> service = injector.getInstance(AnnotatedServiceFactory.class)
                .create(configClass, NodeService.class.getAnnotation(Config.class));
        // a new node's stored config starts from the schema defaults
        service.getAttributes().forEach(a -> stored.putIfAbsent(a.attributeName, a.defaultValues));
        Object config = injector.getInstance(InstanceBuilder.class).buildInstance(Optional.empty(), service,
                () -> new ServiceConfig(nodeClass.getSimpleName(), stored));
        return injector.createChildInjector(binder -> {
            binder.bind(Key.get(configClass, Assisted.class)).toInstance(config);
            binder.bind(Key.get(UUID.class, Assisted.class)).toInstance(UUID.randomUUID());
            binder.bind(Key.get(Realm.class, Assisted.class)).toInstance(new Realm());
        }).getInstance(nodeClass);
    }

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

    private static JsonValue state(JsonValue replaced, JsonValue own) {
        return replaced != null ? replaced : own;
    }

    private static String describe(Callback callback) {
        if (callback instanceof PasswordCallback password) {
            return "password \"" + password.getPrompt() + "\"";
        }
        if (callback instanceof ChoiceCallback choice) {
            return "choice \"" + choice.getPrompt() + "\" " + Arrays.toString(choice.getChoices());
        }
        return callback.getClass().getSimpleName();
    }

    private static void answer(Callback callback, String answer) {
        if (callback instanceof PasswordCallback password) {
            password.setPassword(answer.toCharArray());
        } else if (callback instanceof ChoiceCallback choice) {
            choice.setSelectedIndex(Integer.parseInt(answer));
        } else if (callback instanceof NameCallback name) {
            name.setName(answer);
        }
    }
}
