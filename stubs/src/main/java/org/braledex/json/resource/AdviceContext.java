/*
 * Stand-in for the REST framework's context carrying advice (outside code that cannot be had).
 */
package org.braledex.json.resource;

import java.util.Collection;

import org.braledex.services.context.Context;

/**
 * A context carrying the advice given with a request.
 */
public class AdviceContext implements Context {

    private final Context parent;
    private final Collection<String> advices;

    public AdviceContext(Context parent, Collection<String> advices) {
        this.parent = parent;
        this.advices = advices;
    }

    @Override
    public Context getParent() {
        return parent;
    }

    public Collection<String> getAdvices() {
        return advices;
    }
}
