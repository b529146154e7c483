package org.braledex.openam.sm.annotations.adapters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Optional;
import java.util.Set;

import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.annotations.model.AttributeSyntax;
import org.braledex.openam.sm.annotations.model.AttributeType;

/**
 * Converts the values of an attribute method's return type to and from the stored strings.
 *
 * @param <T> The converted type.
 */
public interface TypeAdapter<T> {

    /**
     * @return Whether this adapter converts values of the type.
     */
    boolean isApplicable(Type type);

    AttributeSyntax getSyntax(Type type);

    AttributeType getType(Type type);

    /**
     * Adds the adapter's settings to the attribute's schema. None by default.
     */
    default void augmentAttributeSchema(Type type, AttributeSchemaBuilder attributeSchemaBuilder,
            Optional<Annotation> annotation) {
    }

    T convertFromStrings(Type type, Optional<Realm> realm, Set<String> values, Optional<Annotation> annotation);

    Set<String> convertToStrings(Type type, T value, Optional<Annotation> annotation);

    /**
     * {@link #convertToStrings} for a value whose type is known only by the caller.
     */
    @SuppressWarnings("unchecked")
    default Set<String> convertToStringsRaw(Type type, Object value, Optional<Annotation> annotation) {
        return convertToStrings(type, (T) value, annotation);
    }
}
