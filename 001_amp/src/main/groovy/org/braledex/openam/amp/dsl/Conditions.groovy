/*
 * Builds the condition objects that migration rules use to decide whether a piece of configuration
 * should be changed. Static factories either return closures coerced to ServiceInstanceCondition
 * that test a service instance's key, or return builders (AttributeCondition, VersionCondition,
 * ServiceMatcherCondition) whose methods produce the final conditions. Attribute conditions extend
 * ExtendableCondition, so they can be chained with and/or into AndCondition and OrCondition trees.
 * The pointer passed to each applies call selects the nested map inside the instance data that
 * attribute keys are looked up in.
 */
package org.braledex.openam.amp.dsl

import java.util.function.Supplier
import java.util.regex.Pattern

import org.braledex.openam.amp.dsl.conditions.PointedServiceInstanceCondition
import org.braledex.openam.amp.dsl.conditions.ServiceInstanceCondition
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.scopes.ServiceMatchers
import org.braledex.openam.amp.dsl.valueproviders.ValueProvider
import org.braledex.openam.amp.dsl.valueproviders.ValueProviders
import org.braledex.openam.amp.framework.core.ConfigCondition
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ConfigVersion
import org.braledex.openam.amp.framework.servicetransform.ServiceMatcher

/**
 * Supports building {@link ServiceInstanceCondition} using natural DSL-like parts.
 */
class Conditions {

    /**
     * Starts an attribute test; the returned builder's methods choose the comparison and return a
     * chainable ExtendableCondition.
     */
    static AttributeCondition key(String key) {
        new AttributeCondition(key)
    }

    /**
     * The resulting condition applies when the stored configuration version is strictly lower than
     * ruleVersion, or when no version service exists.
     */
    static VersionCondition versionIsBefore(String ruleVersion) {
        new VersionCondition(ruleVersion)
    }

    static ServiceMatcherCondition serviceMatching(ServiceMatcher serviceMatcher) {
        new ServiceMatcherCondition(serviceMatcher)
    }

    /**
     * Each entity-id and path-param factory below ignores the configProvider argument and inspects
     * only the instance key.
     */
    static ServiceInstanceCondition entityIdIs(String entityId) {
        { config, configProvider ->
            config.key.entityId == entityId
        } as ServiceInstanceCondition
    }

    static ServiceInstanceCondition entityIdIn(String... entityIds) {
        { config, configProvider ->
            entityIds.contains config.key.entityId
        } as ServiceInstanceCondition
    }

    /**
     * String.matches needs the whole entity id to match, so "abc" does not match the pattern "b".
     */
    static ServiceInstanceCondition entityIdMatches(String pattern) {
        { config, configProvider ->
            config.key.entityId.matches(pattern)
        } as ServiceInstanceCondition
    }

    /**
     * Case-insensitive substring test, so "Foo" matches an entity id of "myfoobar".
     */
    static ServiceInstanceCondition entityIdContains(String value) {
        {config, configProvider ->
            config.key.entityId.toString().containsIgnoreCase(value)
        } as ServiceInstanceCondition
    }

    /**
     * A missing path parameter yields null, which only passes if values itself holds null.
     */
    static ServiceInstanceCondition pathParamIsOneOf(String pathParam, List<String> values) {
        { config, configProvider ->
            values.contains config.key.pathParams.get(pathParam)
        } as ServiceInstanceCondition
    }

    /**
     * A missing path parameter is null-safe and yields false instead of throwing.
     */
    static ServiceInstanceCondition pathParamMatches(String pathParam, String pattern) {
        { config, configProvider ->
            config.key.pathParams.get(pathParam)?.matches(pattern) ?: false
        } as ServiceInstanceCondition
    }

    /**
     * Tests the whole config state rather than a single instance, so its conditions are
     * ConfigCondition maps with an applies closure.
     */
    static class ServiceMatcherCondition {
        private ServiceMatcher serviceMatcher

        ServiceMatcherCondition(ServiceMatcher serviceMatcher) {
            this.serviceMatcher = serviceMatcher
        }

        ConfigCondition isPresent() {
            [applies: { configState ->
                anyMatchingService(configState)
            }] as ConfigCondition
        }

        ConfigCondition isNotPresent() {
            [applies: { configState ->
                !anyMatchingService(configState)
            }] as ConfigCondition
        }

        /**
         * Collects each entry's key and asks the matcher about it; with an empty config this is
         * false, so isPresent fails and isNotPresent passes.
         */
        private anyMatchingService(configState) {
            configState.config.collect { it.getKey() }.any { serviceMatcher.matches(it) }
        }

    }

    static class VersionCondition extends ExtendableCondition {
        private ConfigurationVersion ruleVersion

        VersionCondition(String ruleVersion) {
            this.ruleVersion = new ConfigurationVersion(ruleVersion)
        }

        /**
         * Ignores the pointer and reads the global version service from the ORIGINAL config, so
         * later edits to that service within a run do not change the result.
         */
        @Override
        protected boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider provider) {
            // Without a configuration version service the rule always applies
            boolean configurationVersionIsEarlier = true
            ServiceMatcher scope = ServiceMatchers.global("ConfigurationVersionService")
            List<ServiceInstance> configurationVersionServices = provider.getMatchedConfig(ConfigVersion.ORIGINAL, scope)

            if (configurationVersionServices.size() > 0) {
                ConfigurationVersion configurationVersion = getConfigurationVersion(configurationVersionServices)
                configurationVersionIsEarlier = configurationVersion < ruleVersion
            }

            return configurationVersionIsEarlier
        }

        /**
         * The entity id "ConfigurationVersionService" is tried first and "default" only when it is
         * absent; finding neither throws.
         */
        private static ConfigurationVersion getConfigurationVersion(List<ServiceInstance> configurationVersionServices) {
            final String AMSTER_ENTITY_ID = "ConfigurationVersionService"
            final String FBC_ENTITY_ID = "default"

            return getConfigurationVersion(configurationVersionServices, AMSTER_ENTITY_ID)
                    .orElseGet { getConfigurationVersion(configurationVersionServices, FBC_ENTITY_ID).orElseThrow({ new IllegalStateException("Unable to find Configuration Version") } as Supplier) }
        }

        /**
         * Returns empty for no match, the parsed version for exactly one, and throws when several
         * instances share the entity id.
         */
        private static Optional<ConfigurationVersion> getConfigurationVersion(List<ServiceInstance> configurationVersionServices,
                                                                             String configurationVersionEntityId) {
            Collection configurationVersions = configurationVersionServices.stream()
                    .filter({ it.key.entityId == configurationVersionEntityId }).findAll()
            if (configurationVersions.size() > 1) {
                throw new IllegalStateException("There should only be a single Configuration Version")
            } else if (configurationVersions.size() == 1) {
                // The version text is read from the "configurationVersion" data attribute of the
                // single matching instance.
                return Optional.of(new ConfigurationVersion(configurationVersions.get(0).data.get("configurationVersion") as String))
            } else {
                return Optional.empty()
            }
        }
    }

    static class ConfigurationVersion implements Comparable<ConfigurationVersion> {
        private String version

        ConfigurationVersion(String configurationVersion) {
            this.version = configurationVersion
        }

        /**
         * Compares dot-separated parts numerically, e.g. "6.5.2" against "7.0" stops at 6 versus 7
         * and returns -1; a non-numeric part makes toInteger throw.
         */
        @Override
        int compareTo(ConfigurationVersion other) {
            List<String> configurationVersionTokens = version.tokenize(".")
            List<String> ruleVersionTokens = other.version.tokenize(".")

            def commonElements = Math.min(configurationVersionTokens.size(), ruleVersionTokens.size())

            for (int i = 0; i < commonElements; i++) {
                int configurationVersionNumber = configurationVersionTokens[i].toInteger()
                int ruleVersionNumber = ruleVersionTokens[i].toInteger()
                if (configurationVersionNumber != ruleVersionNumber) {
                    return configurationVersionNumber <=> ruleVersionNumber
                }
            }
            // Equal common parts: the version with more parts is the later one
            return configurationVersionTokens.size() <=> ruleVersionTokens.size()
        }
    }

    static class AttributeCondition {

        private String key

        AttributeCondition(String key) {
            this.key = key
        }

        /**
         * True when the pointed map is missing or lacks the key; a key present with a null value
         * counts as present, so this returns false.
         */
        ExtendableCondition isNotPresent() {
            new ExtendableCondition() {
                @Override
                protected boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider provider) {
                    !pointer.getPointer(config.data)?.containsKey(key)
                }
            }
        }

        /**
         * The expected value is wrapped in a value provider and compared with Groovy equality by
         * EqualsCondition.
         */
        ExtendableCondition is(Object value) {
            new EqualsCondition(key, ValueProviders.objectProvider(value))
        }

        /**
         * Delegates to is, so equals and is behave the same for strings.
         */
        ExtendableCondition equals(String value) {
            this.is value
        }

        /**
         * A missing key reads as null, which differs from any non-null value, so isNot passes for
         * absent attributes.
         */
        ExtendableCondition isNot(String value) {
            new NotCondition(new EqualsCondition(key, ValueProviders.objectProvider(value)))
        }

        /**
         * A missing key makes the contains test falsy, so the negation passes.
         */
        ExtendableCondition doesNotContain(String value) {
            new NotCondition(new ContainsCondition(key, value))
        }

        ExtendableCondition doesNotMatchPattern(String value) {
            new NotCondition(new MatchesPatternCondition(key, value))
        }

        ExtendableCondition doesMatchPattern(String value) {
            new MatchesPatternCondition(key, value)
        }

        ExtendableCondition isNotEmpty() {
            new IsNotEmptyCondition(key)
        }

        ExtendableCondition exists() {
            new ExistsCondition(key)
        }

        ExtendableCondition contains(String value) {
            new ContainsCondition(key, value)
        }

        ExtendableCondition isLessThan(int value) {
            new LessThanCondition(key, value)
        }
    }

    /**
     * Compares the attribute with a provider value; the provider is given a matcher built from
     * this instance's key.
     */
    static class EqualsCondition extends ExtendableCondition {
        private String key
        private ValueProvider equals

        EqualsCondition(String key, ValueProvider equals) {
            this.key = key
            this.equals = equals
        }

        @Override
        boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider configProvider) {
            // Null-safe on the pointed map, so a missing nested map compares null with the
            // expected value.
            def value = pointer.getPointer(config.getData())?.get(key)
            value == equals.getValue(configProvider, ServiceMatchers.configKey(config))
        }
    }

    static class ContainsCondition extends ExtendableCondition {
        private String key
        private String contains

        ContainsCondition(String key, String contains) {
            this.key = key
            this.contains = contains
        }

        @Override
        boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider configProvider) {
            // Unlike EqualsCondition the pointed map is not null-checked, so a missing nested map
            // throws here.
            def value = pointer.getPointer(config.getData()).get(key)
            // For a map value the test is key membership; otherwise contains means substring for
            // strings or element membership for collections, and a null value makes the result
            // false.
            if(value instanceof Map) {
                value?.containsKey(contains)
            } else {
                value?.contains(contains)
            }
        }
    }

    static class LessThanCondition extends ExtendableCondition {
        private String key
        private int lessThan

        LessThanCondition(String key, int lessThan) {
            this.key = key
            this.lessThan = lessThan
        }

        @Override
        boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider configProvider) {
            // Integers compare directly and strings are parsed, e.g. "5" with lessThan 10 gives
            // true; a non-numeric string throws, and any other type, including null, gives false.
            def value = pointer.getPointer(config.getData()).get(key)
            if(value instanceof Integer) {
                value < lessThan
            } else if (value instanceof String) {
                Integer.parseInt(value) < lessThan
            } else {
                false
            }
        }
    }

    static class MatchesPatternCondition extends ExtendableCondition {
        private String key
        private Pattern pattern

        /**
         * A null regex leaves the pattern null, which makes applies always return false.
         */
        MatchesPatternCondition(String key, String regEx) {
            this.key = key
            this.pattern = regEx != null ? Pattern.compile(regEx) : null
        }

        @Override
        boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider configProvider) {
            if(pattern == null) {
                return false
            }

            def configValue = pointer.getPointer(config.getData())?.get(key)

            // For a collection or array the condition passes if any element fully matches, e.g.
            // pattern "a.*" with ["x", "abc"] is true.
            if(isCollectionOrArray(configValue)) {
                if(configValue != null) {
                    for(String value : configValue) {
                        if(pattern.matcher(value).matches()) {
                            return true
                        }
                    }
                }
            } else if (configValue != null && pattern.matcher(configValue).matches()) {
                return true
            }

            return false
        }

        private boolean isCollectionOrArray(object) {
            [Collection, Object[]].any { it.isAssignableFrom(object.getClass()) }
        }
    }

    /**
     * Ignores the pointer it receives and calls the delegate's two-argument applies, so the
     * delegate is evaluated on its own terms.
     */
    static class NotCondition extends ExtendableCondition {
        private ServiceInstanceCondition delegate

        NotCondition(ServiceInstanceCondition delegate) {
            this.delegate = delegate
        }

        @Override
        boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider configProvider) {
            !delegate.applies(config, configProvider)
        }
    }

    static class IsNotEmptyCondition extends ExtendableCondition {
        private String key

        IsNotEmptyCondition(String key) {
            this.key = key
        }

        /**
         * Passes only for a non-null value that is not the empty string and, if a collection or
         * array, has at least one element; e.g. [] fails while 0 or "x" passes.
         */
        @Override
        boolean applies(DataPointer pointer, ServiceInstance configInstance, ConfigProvider configProvider) {
            // The pointed map is not null-checked, so a missing nested map throws when get is
            // called.
            Map pointedData = pointer.getPointer(configInstance.getData())
            def value = pointedData.get(key)

            return value != null && value != '' && (isCollectionOrArray(value) ? isNotEmptyCollectionOrArray(value) : true)
        }

        private boolean isNotEmptyCollectionOrArray(value) {
            boolean isNotEmpty = false

            if(isCollectionOrArray(value)) {
                isNotEmpty = value.size() > 0
            }

            return isNotEmpty
        }

        private boolean isCollectionOrArray(object) {
            [Collection, Object[]].any { it.isAssignableFrom(object.getClass()) }
        }
    }

    /**
     * Evaluates both conditions through their two-argument applies, ignoring the pointer given
     * here; the second is skipped when the first is false.
     */
    static class AndCondition extends ExtendableCondition {
        private ServiceInstanceCondition condition1
        private ServiceInstanceCondition condition2

        AndCondition(ServiceInstanceCondition condition1, ServiceInstanceCondition condition2) {
            this.condition1 = condition1
            this.condition2 = condition2
        }

        @Override
        boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider configProvider) {
            condition1.applies(config, configProvider) && condition2.applies(config, configProvider)
        }
    }

    /**
     * Short-circuits: the second condition only runs when the first returns false.
     */
    static class OrCondition extends ExtendableCondition {
        private ServiceInstanceCondition condition1
        private ServiceInstanceCondition condition2

        OrCondition(ServiceInstanceCondition condition1, ServiceInstanceCondition condition2) {
            this.condition1 = condition1
            this.condition2 = condition2
        }

        @Override
        boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider configProvider) {
            condition1.applies(config, configProvider) || condition2.applies(config, configProvider)
        }
    }


    /**
     * Gives every attribute condition and/or chaining; this object is always the left operand and
     * is evaluated first.
     */
    static abstract class ExtendableCondition extends PointedServiceInstanceCondition {
        AndCondition and(PointedServiceInstanceCondition other) {
            new AndCondition(this, other)
        }

        OrCondition or(PointedServiceInstanceCondition other) {
            new OrCondition(this, other)
        }
    }

    static class ExistsCondition extends ExtendableCondition {
        private String key

        ExistsCondition(String key) {
            this.key = key
        }

        /**
         * Passes only when the key maps to a non-null value; a missing nested map or a key holding
         * null both give false.
         */
        @Override
        boolean applies(DataPointer pointer, ServiceInstance configInstance, ConfigProvider configProvider) {
            Map pointedData = pointer.getPointer(configInstance.getData())
            def value = pointedData?.get(key)

            return value != null
        }
    }

}
