package org.braledex.openam.auth.nodes;

import com.google.common.collect.ImmutableList;
import com.google.inject.assistedinject.Assisted;
import com.sun.identity.shared.debug.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.inject.Inject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;

import org.braledex.json.JsonValue;
import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.auth.node.api.NodeProcessException;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.util.i18n.PreferredLocales;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A node which reads a JSON array of choices from shared state and lets the user pick one.
 * The chosen value replaces the array in shared state. A single choice is taken without asking.
 */
@Node.Metadata(outcomeProvider = StateChoiceCollectorNode.OutcomeProvider.class, configClass = StateChoiceCollectorNode.Config.class)
public class StateChoiceCollectorNode implements Node {

    private final Config config;
    private final UUID nodeId;

    /**
     * Configuration for the node.
     */
    public interface Config {

        /**
         * The name of the choices.
         *
         * @return The name.
         */
        @Attribute(order = 100)
        default String choices() {
            return "choices";
        }

        /**
         * Prompt for choice dialog.
         *
         * @return The prompt.
         */
        @Attribute(order = 200)
        default String prompt() {
            return "Please select option";
        }

    }

    private static final String DEBUG_FILE = "StateChoiceCollectorNode";
    protected Debug debug = Debug.getInstance(DEBUG_FILE);

    /**
     * Create the node.
     *
     * @param config The service config.
     * @param nodeId The instance identifier.
     * @throws NodeProcessException Declared by the node contract.
     */
    @Inject
    public StateChoiceCollectorNode(@Assisted Config config, @Assisted UUID nodeId) throws NodeProcessException {
        this.nodeId = nodeId;
        this.config = config;
    }

    @Override
    public Action process(TreeContext context) throws NodeProcessException {

        debug.message("[StateChoiceCollectorNode]: StateChoiceCollectorNode started");

        List<String> choices = new ArrayList<>();
        try {
          // The configured key must hold JSON array text; text that does not parse as an array
          // leads to the notFound outcome.
          String choiceStr = context.sharedState.get(config.choices()).asString();

          JSONArray json = choiceStr == null ? null : new JSONArray(choiceStr);
          if (json != null) {
            int len = json.length();
            for (int i = 0; i < len; i++) {
              // Each element is kept as its text form, so numbers or nested objects show up as
              // strings in the choice list.
              choices.add(json.get(i).toString());
            }
          }

        } catch (JSONException e) {
          e.printStackTrace();

          return goTo("notFound").build();
        }

        // An absent key or an empty array leaves nothing to choose from.
        if (choices.isEmpty()) {
          return goTo("notFound").build();
        }

        // The list is rebuilt from the same shared state key on the return pass, so the selected
        // index lines up with the position sent earlier.
        if (context.hasCallbacks()) {

          Iterator<? extends Callback> iterator = context.getAllCallbacks().iterator();
          ChoiceCallback cb = (ChoiceCallback) iterator.next();

          debug.message("[StateChoiceCollectorNode]: StateChoiceCollectorNode started" + cb.getChoices().toString());

          // Only the first selected index is read because the callback below allows a single
          // selection.
          String chosen = choices.get(cb.getSelectedIndexes()[0]);

          // The chosen string overwrites the array under the same key, so this key no longer holds
          // an array afterwards.
          return goTo("found").replaceSharedState(context.sharedState.copy().put(config.choices(),chosen)).build();
        }

        // One entry is taken directly, without sending a callback.
        if (choices.size() == 1) {
          return goTo("found")
            .replaceSharedState(context.sharedState.copy().put(config.choices(),choices.get(0)))
            .build();
        }

        // Index 0 is the default selection, and false allows only one choice.
        ChoiceCallback choiceCallback = new ChoiceCallback(config.prompt(), choices.toArray(new String[choices.size()]), 0, false);

        return Action.send(Collections.singletonList(choiceCallback)).build();
    }
    private Action.ActionBuilder goTo(String outcome) {
        return Action.goTo(outcome);
    }
    /**
     * The node outcome provider.
     */
    static final class OutcomeProvider implements org.braledex.openam.auth.node.api.OutcomeProvider {
        /**
         * For example, the class name becomes
         * org/braledex/openam/auth/nodes/StateChoiceCollectorNode, so the bundle sits beside the
         * class.
         */
        private static final String BUNDLE = StateChoiceCollectorNode.class.getName().replace(".", "/");

        @Override
        public List<Outcome> getOutcomes(PreferredLocales locales, JsonValue nodeAttributes) {
            ResourceBundle bundle = locales.getBundleInPreferredLocale(BUNDLE, OutcomeProvider.class.getClassLoader());
            // These outcome IDs must match the strings passed to goTo in process.
            return ImmutableList.of(
                    new Outcome("found", bundle.getString("found")),
                    new Outcome("notFound", bundle.getString("notFound")));
        }
    }
}
