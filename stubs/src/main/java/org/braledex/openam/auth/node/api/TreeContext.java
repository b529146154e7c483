/*
 * Stand-in for the access-management server's tree node API: what a node is given, the shared and
 * transient states, the request and the callbacks the user sent back. Called members only.
 */
package org.braledex.openam.auth.node.api;

import java.util.List;
import java.util.Optional;

import javax.security.auth.callback.Callback;

import org.braledex.json.JsonValue;

/** The state of a tree as a node sees it. */
public final class TreeContext {

    public final JsonValue sharedState;
    public final JsonValue transientState;
    public final ExternalRequestContext request;
    private final List<? extends Callback> callbacks;

    public TreeContext(JsonValue sharedState, JsonValue transientState, ExternalRequestContext request,
            List<? extends Callback> callbacks) {
        this.sharedState = sharedState;
        this.transientState = transientState;
        this.request = request;
        this.callbacks = callbacks;
    }

    /** The first returned callback of the type, if any. */
    public <T extends Callback> Optional<T> getCallback(Class<T> type) {
        return callbacks.stream().filter(type::isInstance).map(type::cast).findFirst();
    }

    public boolean hasCallbacks() {
        return !callbacks.isEmpty();
    }

    public List<? extends Callback> getAllCallbacks() {
        return callbacks;
    }
}
