/*
 * Builds ValueProvider objects, each of which computes a value from a ConfigProvider and a
 * ServiceMatcher when the DSL asks for it. Constant providers ignore both arguments. Attribute
 * providers fetch the matched configuration of a chosen version, copy its data into a map,
 * optionally narrow it with a path pointer, and read one attribute by name. The matching variant
 * fixes its own ServiceMatcher when it is built and ignores the one given at call time. The set
 * helpers wrap another provider and add members to, or remove members from, the set it yields, so
 * they can be chained onto attribute providers.
 */
package org.braledex.openam.amp.dsl.valueproviders

import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.DataPointers
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ConfigVersion
import org.braledex.openam.amp.framework.servicetransform.ServiceMatcher

/**
 * Value provider helpers
 */
class ValueProviders {

    /* Static builder methods that can be used to help building of data/value providers */

    /**
     * Creates a value provider that always return the specified value.
     * @param value The object that will always be returned by this provider.
     * @return The object provider
     */
    static ValueProvider objectProvider(def value) {
        // The value is captured when the provider is built, and the same object is returned on
        // every call, so a mutable value is shared by all callers.
        return { configProvider, serviceMatcher ->
            return value
        } as ValueProvider
    }

    /**
     * The configuration and matcher are ignored, so the result is null in every case.
     */
    static ValueProvider nullValue() {
        return { configProvider, serviceMatcher ->
            return null
        } as ValueProvider
    }

    /**
     * Creates an attribute value provider.
     * @param attributeName The name of the attribute to fetch the value from
     * @return The attribute value provider
     */
    static AttributeProviderBuilder valueOfAttribute(String attributeName) {
        // A null pointer means the attribute is looked up at the top level of the matched
        // configuration data.
        return new AttributeProviderBuilder(ConfigVersion.CURRENT, null, attributeName)
    }

    /**
     * Creates an attribute value provider.
     * @param pointer to a context within which to look for the attribute.
     * @param attributeName The name of the attribute to fetch the value from
     * @return The attribute value provider
     */
    static AttributeProviderBuilder valueOfAttribute(String pointer, String attributeName) {
        // The pointer string is turned into a DataPointer once, when the provider is built, rather
        // than on each call.
        return new AttributeProviderBuilder(ConfigVersion.CURRENT, DataPointers.pathPointer(pointer), attributeName)
    }


    static AttributeProviderBuilder valueOfServiceAttribute(ServiceMatcher serviceMatcher, String attributeName) {
        // The matcher given here replaces whatever matcher the caller later passes to getValue.
        return new MatchingAttributeProviderBuilder(serviceMatcher, null, attributeName)
    }

    static AttributeProviderBuilder valueOfServiceAttribute(ServiceMatcher serviceMatcher, String pointer, String attributeName) {
        return new MatchingAttributeProviderBuilder(serviceMatcher, DataPointers.pathPointer(pointer), attributeName)
    }

    /**
     * Creates an orginal attribute value provider
     * @param attributeName The name of the original attribute to fetch the value from
     * @return The attribute value provider
     */
    public static AttributeProviderBuilder originalValueOfAttribute(String attributeName) {
        // This reads from ConfigVersion.ORIGINAL rather than CURRENT, and it never takes a
        // pointer, so the lookup is always at the top level.
        return new AttributeProviderBuilder(ConfigVersion.ORIGINAL, null, attributeName)
    }

    /**
     * Helper method to return a value provider that returns a new set containing a given set and one or more members.
     *
     * @param original A value provider for an original set.
     * @param newValues A list of values to insert into the original set.
     * @return A value provider that can be used to insert values into the original set.
     */
    public static ValueProvider addedToSetProvider(ValueProvider original, String... newValues) {
        return { configProvider, serviceMatcher ->
            Set set = original.getValue(configProvider, serviceMatcher) as Set
            // Groovy's addAll accepts the varargs array directly; a null set, such as from a
            // missing attribute, is passed through as null.
            set?.addAll(newValues)

            return set
        } as ValueProvider
    }

    /**
     * Helper method to return a value provider that returns a new set with one or more members removed from an
     * existing set.
     *
     * @param original A value provider for an original set.
     * @param removedValues A list of values to remove from the original set.
     * @return A value provider that can be used to remove values from the original set.
     */
    public static ValueProvider removedFromSetProvider(ValueProvider original, String... removedValues) {
        return { configProvider, serviceMatcher ->
            Set set = original.getValue(configProvider, serviceMatcher) as Set
            // A null set, such as from a missing attribute, is passed through as null. For
            // example, {a, b, c} with b removed gives {a, c}.
            if(set != null) {
                set.removeAll(removedValues)
            }

            return set
        } as ValueProvider
    }


    /**
     * Value provider that returns values from JSON attributes
     */
    static class AttributeProviderBuilder implements ValueProvider {
        /**
         * These three fields are set only by the constructor and together decide which
         * configuration, which sub-context and which key getValue reads.
         */
        private ConfigVersion configVersion
        private DataPointer pointer
        private String attributeName

        /**
         * Constructs a new value provider that returns attribute values
         * @param configVersion The version of service configuration to get the attribute from
         * @param pointer to a context within which to look for the attribute.
         * @param attributeName The name of the attribute to return
         */
        protected AttributeProviderBuilder(ConfigVersion configVersion, DataPointer pointer, String attributeName) {
            this.configVersion = configVersion
            this.pointer = pointer
            this.attributeName = attributeName
        }

        /**
         * Retrieves the value of the attribute from the matched service configuration.
         * @param configProvider The Config Provider used to access the data.
         * @param serviceMatcher The Service Matcher used to select the appropriate data.
         * @return The value of the specified attribute from the specified configuration.
         */
        @Override
        Object getValue(ConfigProvider configProvider, ServiceMatcher serviceMatcher) {
            // collectEntries copies the entries into a new map, so reassigning data below does not
            // touch the provider's own map; nested values are still shared.
            Map data = configProvider.getMatchedConfig(configVersion, serviceMatcher).data.collectEntries {it}
            if (pointer != null) {
                // The pointer narrows the map to a sub-context and may yield null when the path is
                // absent.
                data = pointer.getPointer(data)
            }

            // Safe navigation turns an absent pointer target into null, and a missing attribute
            // name also gives null.
            return data?.get(attributeName)
       }
    }

    /**
     * Service attribute provider that pre-binds a specific {@see ServiceMatcher} to the {@see AttributeProviderBuilder}.
     */
    static class MatchingAttributeProviderBuilder extends AttributeProviderBuilder {

        private ServiceMatcher serviceMatcher

        /**
         * Constructs a new Matching Attribute Provider
         *
         * @param serviceMatcher The Service Matcher used to select the appropriate data.
         * @param pointer to a context within which to look for the attribute.
         * @param attributeName The name of the attribute to return.
         */
        public MatchingAttributeProviderBuilder(ServiceMatcher serviceMatcher, DataPointer pointer, String attributeName) {
            // The version is always CURRENT, so no bound-matcher variant reads original
            // configuration.
            super(ConfigVersion.CURRENT, pointer, attributeName)
            this.serviceMatcher = serviceMatcher
        }

        /**
         * Retrieves the value of the attribute from the current service configuration.
         * @param configProvider The Config Provider used to access the data.
         * @return The value of the specified attribute from the specified configuration.
         */
        @Override
        public Object getValue(ConfigProvider configProvider, ServiceMatcher serviceMatcher) {
            // The explicit this is needed because the parameter has the same name as the field;
            // the caller's matcher is discarded.
            return super.getValue(configProvider, this.serviceMatcher)
        }
    }
}
