package org.braledex.openam.uma;

import com.google.inject.AbstractModule;

import org.braledex.http.Client;

/**
 * Binds the HTTP client used to fetch scope descriptions to its provider.
 */
public final class ScopeDescriptionClientModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Client.class).toProvider(ScopeDescriptionClientProvider.class);
    }
}
