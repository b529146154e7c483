/*
 * Passes string attribute values through unchanged, as a single-valued attribute with STRING
 * syntax. It applies only when the type is String itself.
 */
package org.braledex.openam.sm.annotations.adapters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.annotations.model.AttributeSyntax;
import org.braledex.openam.sm.annotations.model.AttributeType;

/**
 * {@link TypeAdapter} for String values, stored as themselves.
 */
public final class StringTypeAdapter implements TypeAdapter<String> {

    @Override
    public boolean isApplicable(Type type) {
        return String.class.equals(type);
    }

    @Override
    public AttributeSyntax getSyntax(Type type) {
        return AttributeSyntax.STRING;
    }

    @Override
    public AttributeType getType(Type type) {
        return AttributeType.SINGLE;
    }

    /**
     * @return The first value, or null when there is none.
     */
    @Override
    public String convertFromStrings(Type type, Optional<Realm> realm, Set<String> values,
            Optional<Annotation> annotation) {
        // Takes the first element the set's iterator gives. When the set holds several values,
        // which one that is depends on the set's order, and an empty set gives null.
        return values.isEmpty() ? null : values.iterator().next();
    }

    @Override
    public Set<String> convertToStrings(Type type, String value, Optional<Annotation> annotation) {
        // Collections.singleton accepts null, so a null value becomes a one-element set holding
        // null.
        return Collections.singleton(value);
    }
}
