/*
 * Maps a List attribute to and from a set of strings, handing each item to one of the injected
 * simple adapters chosen by the list's first generic argument. isApplicable must hold before the
 * other methods are called, because they fetch the item adapter with Optional.get() and would
 * throw NoSuchElementException otherwise. Each item is written as "[index]=value", which keeps
 * list order and duplicates inside an unordered Set.
 */
package org.braledex.openam.sm.annotations.adapters;

import com.sun.identity.shared.datastruct.CollectionHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.annotations.model.AttributeSyntax;
import org.braledex.openam.sm.annotations.model.AttributeType;
import org.braledex.openam.sm.annotations.model.UiType;

/**
 * {@link TypeAdapter} for List&lt;?&gt; type values whose item type is handled by one of
 * the simple type adapters. Items are stored as indexed strings of the form
 * <code>[index]=value</code>.
 */
public final class ListTypeAdapter implements TypeAdapter<List<?>> {
    /**
     * Candidate adapters for the item type; the item adapter is looked up in this set on every
     * call rather than stored.
     */
    private final Set<TypeAdapter<?>> simpleTypeAdapters;

    @Inject
    public ListTypeAdapter(@Named("SimpleAdapters") Set<TypeAdapter<?>> simpleTypeAdapters) {
        this.simpleTypeAdapters = simpleTypeAdapters;
    }

    @Override
    public boolean isApplicable(Type type) {
        // We know that this won't parse non parameterised....
        if (!(type instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Type rawType = parameterizedType.getRawType();

        // Only a parameterized type whose raw type is exactly List qualifies, so ArrayList<String>
        // or a raw List is rejected.
        if (rawType.equals(List.class)) {
            return AdapterUtils.getTypeAdapter(simpleTypeAdapters,
                    AdapterUtils.firstGenericArg(parameterizedType)).isPresent();
        }
        return false;
    }

    @Override
    public AttributeSyntax getSyntax(Type type) {
        Type itemType = AdapterUtils.firstGenericArg(type);
        // The list reports its item's syntax, so a list of some simple type shows whatever syntax
        // that type's adapter gives.
        return AdapterUtils.getTypeAdapter(simpleTypeAdapters, itemType).get().getSyntax(itemType);
    }

    @Override
    public AttributeType getType(Type type) {
        return AttributeType.LIST;
    }

    @Override
    public void augmentAttributeSchema(Type type, AttributeSchemaBuilder attributeSchemaBuilder,
            Optional<Annotation> annotation) {
        attributeSchemaBuilder.setUiType(UiType.ORDERED_LIST);
    }

    @Override
    public List<?> convertFromStrings(Type type, Optional<Realm> realm, Set<String> values,
            Optional<Annotation> annotation) {

        Type itemType = AdapterUtils.firstGenericArg(type);
        Optional<TypeAdapter<?>> adapter = AdapterUtils.getTypeAdapter(simpleTypeAdapters, itemType);

        // Each stored string is passed alone, as a singleton set, to the item adapter, and the
        // collected list is wrapped as unmodifiable.
        return CollectionHelper.toValueList(values).stream()
                .map(v -> adapter.get().convertFromStrings(itemType, realm, Collections.singleton(v), annotation))
                .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }

    @Override
    public Set<String> convertToStrings(Type type, List<?> value, Optional<Annotation> annotation) {
        Type itemType = AdapterUtils.firstGenericArg(type);

        // Without the index prefix, equal items such as ["a","a"] would collapse into one set
        // entry; with it they become "[0]=a" and "[1]=a".
        Set<String> results = new HashSet<>();
        int i = 0;
        Optional<TypeAdapter<?>> adapter = AdapterUtils.getTypeAdapter(simpleTypeAdapters, itemType);
        for (Object item : value) {
            // Only the first string of the item adapter's raw output is kept, so each item yields
            // exactly one entry.
            String result = adapter.get().convertToStringsRaw(itemType, item, annotation).iterator().next();
            results.add("[" + i + "]=" + result);
            i++;
        }
        return results;
    }
}
