package org.braledex.openam.sm.annotations;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Named;
import javax.inject.Singleton;

import org.braledex.openam.sm.annotations.adapters.ListTypeAdapter;
import org.braledex.openam.sm.annotations.adapters.SimpleMapTypeAdapter;
import org.braledex.openam.sm.annotations.adapters.StringTypeAdapter;
import org.braledex.openam.sm.annotations.adapters.TypeAdapter;
import org.braledex.openam.sm.annotations.validators.CompositeValidator;
import org.braledex.openam.sm.annotations.validators.Validator;

/**
 * Binds the validator and the type adapter sets that {@link AnnotatedServiceFactory} uses.
 */
public class AnnotatedServiceGuiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Validator.class).to(CompositeValidator.class);
    }

    /**
     * @return The adapters of single types, that the list and map adapters use for their items.
     */
    @Provides
    @Singleton
    @Named("SimpleAdapters")
    Set<TypeAdapter<?>> simpleAdapters(StringTypeAdapter stringTypeAdapter) {
        return Set.of(stringTypeAdapter);
    }

    /**
     * @return All adapters, in the order in which they are tried.
     */
    @Provides
    @Singleton
    @Named("AllAdapters")
    Set<TypeAdapter<?>> allAdapters(@Named("SimpleAdapters") Set<TypeAdapter<?>> simpleAdapters,
            ListTypeAdapter listTypeAdapter, SimpleMapTypeAdapter simpleMapTypeAdapter) {
        Set<TypeAdapter<?>> adapters = new LinkedHashSet<>(simpleAdapters);
        adapters.add(listTypeAdapter);
        adapters.add(simpleMapTypeAdapter);
        return adapters;
    }
}
