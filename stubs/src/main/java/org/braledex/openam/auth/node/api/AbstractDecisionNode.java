/*
 * Stand-in for the access-management server's tree node API: base of a node with a true and a
 * false outcome. Called members only.
 */
package org.braledex.openam.auth.node.api;

import java.util.List;
import java.util.ResourceBundle;

import org.braledex.json.JsonValue;
import org.braledex.util.i18n.PreferredLocales;

/** A node that decides true or false. */
public abstract class AbstractDecisionNode implements Node {

    protected Action.ActionBuilder goTo(boolean outcome) {
        return Action.goTo(String.valueOf(outcome));
    }

    /** The true and false outcomes, labelled from the amAuthTrees bundle. */
    public static class OutcomeProvider implements org.braledex.openam.auth.node.api.OutcomeProvider {
        @Override
        public List<Outcome> getOutcomes(PreferredLocales locales, JsonValue nodeAttributes) {
            ResourceBundle bundle = locales.getBundleInPreferredLocale("amAuthTrees",
                    OutcomeProvider.class.getClassLoader());
            return List.of(new Outcome("true", bundle.getString("trueOutcome")),
                    new Outcome("false", bundle.getString("falseOutcome")));
        }
    }
}
