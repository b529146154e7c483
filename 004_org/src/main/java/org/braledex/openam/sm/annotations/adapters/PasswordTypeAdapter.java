/*
 * Converts password attribute values between a char array and a single stored string. It is named
 * by the TypeAdapterClass on Password, and it applies only when the return type is exactly char[].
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
 * {@link TypeAdapter} for {@link Password} values: a char array, stored as a string.
 */
public final class PasswordTypeAdapter implements TypeAdapter<char[]> {

    @Override
    public boolean isApplicable(Type type) {
        return char[].class.equals(type);
    }

    @Override
    public AttributeSyntax getSyntax(Type type) {
        return AttributeSyntax.PASSWORD;
    }

    @Override
    public AttributeType getType(Type type) {
        return AttributeType.SINGLE;
    }

    /**
     * @return The first value, or null when there is none.
     */
    @Override
    public char[] convertFromStrings(Type type, Optional<Realm> realm, Set<String> values,
            Optional<Annotation> annotation) {
        // Only one value of the set is used, the first its iterator gives. An empty set gives
        // null, not an empty array.
        return values.isEmpty() ? null : values.iterator().next().toCharArray();
    }

    @Override
    public Set<String> convertToStrings(Type type, char[] value, Optional<Annotation> annotation) {
        // Stores the whole array as one string, so the result always has exactly one element.
        return Collections.singleton(new String(value));
    }
}
