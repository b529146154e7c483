/*
 * Stand-in for the access-management server's tree node API: the outcomes a node can take.
 * Called members only.
 */
package org.braledex.openam.auth.node.api;

import java.util.List;

import org.braledex.json.JsonValue;
import org.braledex.util.i18n.PreferredLocales;

/** Lists the outcomes of a node. */
public interface OutcomeProvider {

    List<Outcome> getOutcomes(PreferredLocales locales, JsonValue nodeAttributes) throws NodeProcessException;

    /** An outcome: its id (what Action.goTo names) and its label. */
    final class Outcome {
        public final String id;
        public final String displayName;

        public Outcome(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return id + " (" + displayName + ")";
        }
    }
}
