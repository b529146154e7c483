/*
 * Stand-in for the access-management server's tree node API: base of a node with one outcome.
 * Called members only.
 */
package org.braledex.openam.auth.node.api;

import java.util.List;

import org.braledex.json.JsonValue;
import org.braledex.util.i18n.PreferredLocales;

/** A node that always goes on to the next one. */
public abstract class SingleOutcomeNode implements Node {

    private static final String OUTCOME = "outcome";

    protected Action.ActionBuilder goToNext() {
        return Action.goTo(OUTCOME);
    }

    /** The one outcome. */
    public static class OutcomeProvider implements org.braledex.openam.auth.node.api.OutcomeProvider {
        @Override
        public List<Outcome> getOutcomes(PreferredLocales locales, JsonValue nodeAttributes) {
            return List.of(new Outcome(OUTCOME, "Outcome"));
        }
    }
}
