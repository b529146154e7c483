/*
 * Stand-in for the access-management server's tree node API: what a node returns, either an
 * outcome to go to or callbacks to send to the user, with the states to carry on. Called members only.
 */
package org.braledex.openam.auth.node.api;

import java.util.Arrays;
import java.util.List;

import javax.security.auth.callback.Callback;

import org.braledex.json.JsonValue;

/** The result of a node: an outcome, or callbacks to send; and replaced states (null: unchanged). */
public final class Action {

    public final String outcome;
    public final List<? extends Callback> callbacks;
    public final JsonValue sharedState;
    public final JsonValue transientState;

    private Action(ActionBuilder builder) {
        this.outcome = builder.outcome;
        this.callbacks = builder.callbacks;
        this.sharedState = builder.sharedState;
        this.transientState = builder.transientState;
    }

    public static ActionBuilder goTo(String outcome) {
        return new ActionBuilder(outcome, List.of());
    }

    public static ActionBuilder send(Callback... callbacks) {
        return send(Arrays.asList(callbacks));
    }

    public static ActionBuilder send(List<? extends Callback> callbacks) {
        return new ActionBuilder(null, callbacks);
    }

    public boolean sendingCallbacks() {
        return !callbacks.isEmpty();
    }

    /** Builds an Action. */
    public static final class ActionBuilder {
        private final String outcome;
        private final List<? extends Callback> callbacks;
        private JsonValue sharedState;
        private JsonValue transientState;

        private ActionBuilder(String outcome, List<? extends Callback> callbacks) {
            this.outcome = outcome;
            this.callbacks = callbacks;
        }

        public ActionBuilder replaceSharedState(JsonValue sharedState) {
            this.sharedState = sharedState;
            return this;
        }

        public ActionBuilder replaceTransientState(JsonValue transientState) {
            this.transientState = transientState;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
