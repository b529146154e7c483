/*
 * Stand-in for the REST framework's request context API (outside code that cannot be had).
 */
package org.braledex.services.context;

/**
 * One link of a request's chain of contexts.
 */
public interface Context {

    /**
     * The context this one was made from, or null for the root.
     */
    Context getParent();

    /**
     * The nearest context of the given type in this chain, or null when there is none.
     */
    default <T extends Context> T asContext(Class<T> type) {
        for (Context context = this; context != null; context = context.getParent()) {
            if (type.isInstance(context)) {
                return type.cast(context);
            }
        }
        return null;
    }
}
