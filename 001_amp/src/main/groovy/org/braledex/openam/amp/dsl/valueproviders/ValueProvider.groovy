/*
 * Builds composable providers that extract values from a ConfigProvider. Implementers supply
 * getValue, while plus and modify wrap the receiver in a new provider that does no work until its
 * own getValue is called. On that call, each wrapper evaluates its inner provider with the same
 * ConfigProvider and ServiceMatcher, then either combines the result with Groovy's + or passes it
 * to a Modification. A chain such as a + b + c nests these wrappers.
 */
package org.braledex.openam.amp.dsl.valueproviders

import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ServiceMatcher

/**
 * A ValueProvider is a class which is capable of extracting data from a ConfigProvider
 */
trait ValueProvider {

    /**
     * Takes a ConfigProvider and returns a value
     * @param configProvider
     * @param serviceMatcher
     * @return the resultant value from this ValueProvider
     */
    abstract getValue(ConfigProvider configProvider, ServiceMatcher serviceMatcher)

    /**
     * Appends the output of {@code other} to the output of {@code this},
     * i.e. {@code this.getValue( params ).plus( other.getValue( params ) )}
     * @return A ValueProvider which combines the output of two others
     */
    ValueProvider plus(ValueProvider other) {
        // Nothing is read here, because both providers are queried only when the wrapper's
        // getValue runs.
        new ValueProviderAddingValueProvider(me: this, other: other)
    }

    /**
     * Adds some data to the output of {@code this} ValueProvider
     * @param other
     * @return A ValueProvider which adds {@code other} to the output of {@code this}
     */
    ValueProvider plus(def other) {
        // Groovy picks this overload at runtime when the argument is not a ValueProvider, so other
        // is kept as a fixed value and added to every result.
        new ObjectAddingValueProvider(me: this, other: other)
    }

    /**
     * Applies a modification to the output of {@code this} ValueProvider
     * @param mod
     * @return A ValueProvider which returns the modified output of {@code this}
     */
    ValueProvider modify(Modification mod) {
        new ModifyingValueProvider(me: this, mod: mod)
    }

    static interface Modification<T> {
        T apply(T value)
    }
    /**
     * Used by ValueProvider#plus
     * Appends the output of another ValueProvider to {@code this}
     */
    private static class ValueProviderAddingValueProvider implements ValueProvider {

        ValueProvider me
        ValueProvider other

        def getValue(ConfigProvider configProvider, ServiceMatcher serviceMatcher) {
            // me is evaluated before other, and + follows the runtime type of me's result: for
            // example, [1] + [2] gives [1, 2], while 'a' + 'b' gives 'ab'.
            me.getValue(configProvider, serviceMatcher) + other.getValue(configProvider, serviceMatcher)
        }
    }

    /**
     * Used by ValueProvider#plus
     * Adds an object to the output of {@code me}
     */
    private static class ObjectAddingValueProvider implements ValueProvider {

        ValueProvider me
        def other

        def getValue(ConfigProvider configProvider, ServiceMatcher serviceMatcher) {
            me.getValue(configProvider, serviceMatcher) + other
        }
    }

    /**
     * Used by ValueProvider#modify
     * Applies {@code mod} to the output of {@code me}
     */
    private static class ModifyingValueProvider implements ValueProvider {

        ValueProvider me
        ValueProvider.Modification mod

        def getValue(ConfigProvider configProvider, ServiceMatcher serviceMatcher) {
            // mod receives me's result unchanged, and whatever mod returns becomes this provider's
            // value.
            mod.apply( me.getValue(configProvider, serviceMatcher ))
        }
    }

}
