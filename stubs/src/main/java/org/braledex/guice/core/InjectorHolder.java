/*
 * Stand-in for the access-management server's holder of its Guice injector. Minimal version for
 * the usage-reporting part: the server (or an example) sets the injector it created.
 */
package org.braledex.guice.core;

import com.google.inject.Injector;
import com.google.inject.Key;

/**
 * Gives access to the server's injector.
 */
public final class InjectorHolder {

    private static volatile Injector injector;

    private InjectorHolder() {
    }

    public static void setInjector(Injector serverInjector) {
        injector = serverInjector;
    }

    public static <T> T getInstance(Class<T> type) {
        return getInstance(Key.get(type));
    }

    public static <T> T getInstance(Key<T> key) {
        if (injector == null) {
            throw new IllegalStateException("No injector set");
        }
        return injector.getInstance(key);
    }
}
