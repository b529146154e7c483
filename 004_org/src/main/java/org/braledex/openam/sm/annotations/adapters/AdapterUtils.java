package org.braledex.openam.sm.annotations.adapters;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;
import java.util.Set;

/**
 * Shared steps of the type adapters.
 */
final class AdapterUtils {

    private AdapterUtils() {
    }

    /**
     * @return The first of the adapters that is applicable to the type.
     */
    static Optional<TypeAdapter<?>> getTypeAdapter(Set<TypeAdapter<?>> adapters, Type type) {
        return adapters.stream().filter(adapter -> adapter.isApplicable(type)).findFirst();
    }

    /**
     * @return The first type argument of a parameterized type, for example String of List&lt;String&gt;.
     */
    static Type firstGenericArg(Type type) {
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
