/*
 * Stand-in for the access-management server's tree node API: a node of an authentication tree.
 * Called members only.
 */
package org.braledex.openam.auth.node.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A tree node: takes the tree context and says where the tree goes next. */
public interface Node {

    Action process(TreeContext context) throws NodeProcessException;

    /** The outcome provider and config interface of a node class. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Metadata {
        Class<? extends OutcomeProvider> outcomeProvider();

        Class<?> configClass();
    }
}
