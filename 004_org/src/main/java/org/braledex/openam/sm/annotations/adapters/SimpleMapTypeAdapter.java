/*
 * Maps a Map attribute to and from a set of "[key]=value" strings, converting keys and values
 * separately with simple adapters picked by the map's two generic arguments. Both picks go through
 * SingleValueAdapter, which accepts an adapter only if it reports AttributeType.SINGLE, so a map
 * whose key or value type would itself be multi-valued is not applicable. Reading parses the
 * strings into string pairs with MapValueParser and converts each side; writing renders each entry
 * back into bracketed form. Fresh sub-adapters are built on every conversion call.
 */
package org.braledex.openam.sm.annotations.adapters;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.braledex.openam.configuration.MapValueParser;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.annotations.model.AttributeSyntax;
import org.braledex.openam.sm.annotations.model.AttributeType;
import org.braledex.openam.sm.annotations.model.UiType;
import org.braledex.util.Pair;

/**
 * {@link org.braledex.openam.sm.annotations.adapters.TypeAdapter} for Map&lt;?,?&gt; type values.
 *
 */
public final class SimpleMapTypeAdapter implements TypeAdapter<Map<?, ?>> {

    private final Set<TypeAdapter<?>> simpleTypeAdapters;
    /**
     * Turns the stored string set into key and value strings before they are converted to their
     * typed form.
     */
    private final MapValueParser mapValueParser;

    /**
     * Constructs an instance of the SimpleMapTypeAdapter.
     *
     * @param mapValueParser the map value parser.
     * @param simpleTypeAdapters the simple type adapters.
     */
    @Inject
    public SimpleMapTypeAdapter(MapValueParser mapValueParser, @Named("SimpleAdapters")
            Set<TypeAdapter<?>> simpleTypeAdapters) {
        this.mapValueParser = mapValueParser;
        this.simpleTypeAdapters = simpleTypeAdapters;
    }

    @Override
    public boolean isApplicable(Type type) {
        if (!(type instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        if (!parameterizedType.getRawType().equals(Map.class)) {
            return false;
        }

        Type keyType = parameterizedType.getActualTypeArguments()[0];
        Type valueType = parameterizedType.getActualTypeArguments()[1];

        // A single side without a single-valued simple adapter makes the whole map type
        // inapplicable.
        return new SingleValueAdapter(keyType, simpleTypeAdapters).isApplicable()
                && new SingleValueAdapter(valueType, simpleTypeAdapters).isApplicable();
    }

    @Override
    public AttributeSyntax getSyntax(Type type) {
        // The syntax is STRING whatever the key and value types are, since the stored form is
        // always the bracketed string.
        return AttributeSyntax.STRING;
    }

    @Override
    public AttributeType getType(Type type) {
        return AttributeType.LIST;
    }

    @Override
    public void augmentAttributeSchema(Type type, AttributeSchemaBuilder attributeSchemaBuilder,
            Optional<Annotation> annotation) {
        attributeSchemaBuilder.setUiType(UiType.MAP_LIST);
    }

    @Override
    public Map<?, ?> convertFromStrings(Type type, Optional<Realm> realm, Set<String> value,
            Optional<Annotation> annotation) {
        Pair<SingleValueAdapter, SingleValueAdapter> subtypeAdapters = getSubTypeAdapters(type);
        // Collectors.toMap throws IllegalStateException if two parsed keys convert to equal
        // objects, so distinct stored keys must stay distinct after conversion.
        return mapValueParser.parse(value).entrySet().stream()
                .collect(Collectors.toMap(
                        e -> subtypeAdapters.getFirst().convertFromString(realm, e.getKey()),
                        e -> subtypeAdapters.getSecond().convertFromString(realm, e.getValue())));
    }

    @Override
    public Set<String> convertToStrings(Type type, Map<?, ?> value, Optional<Annotation> annotation) {
        Pair<SingleValueAdapter, SingleValueAdapter> subtypeAdapters = getSubTypeAdapters(type);
        // For example, an entry with key "k" and value "v" under string adapters becomes "[k]=v";
        // a set is enough here because map entries carry no order.
        return value.entrySet().stream()
                .map(e -> "[" + subtypeAdapters.getFirst().convertToString(e.getKey()) + "]=" +
                        subtypeAdapters.getSecond().convertToString(e.getValue()))
                .collect(Collectors.toSet());
    }

    /**
     * The cast to ParameterizedType is unchecked, so callers must pass only types that
     * isApplicable accepted.
     */
    private Pair<SingleValueAdapter, SingleValueAdapter> getSubTypeAdapters(Type type) {
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Type keyType = parameterizedType.getActualTypeArguments()[0];
        Type valueType = parameterizedType.getActualTypeArguments()[1];
        return Pair.of(
                new SingleValueAdapter(keyType, simpleTypeAdapters),
                new SingleValueAdapter(valueType, simpleTypeAdapters));
    }

    /**
     * Pairs a type with its resolved simple adapter, or with null when none is found or the one
     * found is not single-valued.
     */
    private static class SingleValueAdapter {
        private TypeAdapter<?> typeAdapter;
        private Type type;

        private SingleValueAdapter(Type type, Set<TypeAdapter<?>> simpleTypeAdapters) {
            this.type = type;
            typeAdapter = AdapterUtils.getTypeAdapter(simpleTypeAdapters, type)
                    .filter(typeAdapter -> typeAdapter.getType(type).equals(AttributeType.SINGLE))
                    .orElse(null);
        }

        private boolean isApplicable() {
            return typeAdapter != null;
        }

        /**
         * Calling either conversion when isApplicable is false dereferences the null adapter and
         * throws NullPointerException; only the first raw string is used and no annotation is
         * passed on.
         */
        private String convertToString(Object value) {
            return typeAdapter.convertToStringsRaw(type, value, Optional.empty()).iterator().next();
        }

        private Object convertFromString(Optional<Realm> realm, String value) {
            return typeAdapter.convertFromStrings(type, realm, Collections.singleton(value), Optional.empty());
        }

    }
}
