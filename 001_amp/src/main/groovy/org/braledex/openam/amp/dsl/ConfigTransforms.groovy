/*
 * Builds the ConfigTransform objects that upgrade rules scripts are made of. Each public factory
 * decides which service instances to act on (one realm, a named service in realm, global or any
 * scope, or every service) and what to do to them. It then passes the result through fromSource.
 * When fromSource finds a getRules frame from a .groovy file on the call stack, it wraps the
 * transform so that a failure names that script file and line. Each transform takes a ConfigState
 * and returns a new ConfigState holding the config, removed config and secrets it produced.
 */
package org.braledex.openam.amp.dsl

import java.nio.charset.Charset
import org.braledex.openam.amp.dsl.fbc.FileBasedConfigTransforms
import org.braledex.openam.amp.dsl.scopes.ServiceMatchers
import org.braledex.openam.amp.framework.core.ConditionalConfigTransform
import org.braledex.openam.amp.framework.core.ConfigCondition
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.core.UpgradeContext
import org.braledex.openam.amp.framework.core.secrets.GeneratedKeyStoreSecret
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ConfigVersion
import org.braledex.openam.amp.framework.servicetransform.ServiceIteratingTransform
import org.braledex.openam.amp.framework.servicetransform.ServiceMatcher
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult
import org.braledex.util.encode.Base64url

/**
 * A domain-specific language for defining amp upgrade tasks.
 */
class ConfigTransforms {

    /**
     * Transforms the services of the given realm making use of the provided Service Transform.
     *
     * @param realm the realm under which services must exist to match this filter.
     * @param serviceTransform the transformations to apply.
     * @return Config transformations to apply.
     */
    public static ConfigTransform forRealm(String realm, ServiceTransform serviceTransform) {
        // Matches only instances whose realm is present and equal to the given realm, and whose
        // entityId is the Base64url encoding of the realm name's bytes in the platform default
        // charset. Instances of other services stored under that realm therefore do not match.
        ServiceMatcher serviceMatcher = new ServiceMatcher() {
            boolean matches(ServiceInstanceKey key) {
                return key.realm.isPresent() && key.realm.get() == realm &&
                        key.entityId == Base64url.encode(realm.getBytes(Charset.defaultCharset()))
            }
        }

        // Loops over the matched instances itself rather than using ServiceIteratingTransform, so
        // it can record deleted instances in removedConfig and gather the secrets each
        // UpgradeResult returns.
        return fromSource(new ConfigTransform() {
            ConfigState apply(ConfigState configState) {
                // ConfigProvider is given both this working list and the config held by
                // UpgradeContext.get(), so that context must already be set when apply runs.
                List originalConfig = UpgradeContext.get().originalConfig
                // The working lists are copies, so the incoming ConfigState's lists are not
                // changed by the add and remove calls below.
                List upgradedConfig = new ArrayList(configState.config)
                List removedConfig = new ArrayList(configState.removedConfig)

                List secrets = new ArrayList(configState.secrets)
                ConfigProvider configProvider = new ConfigProvider(upgradedConfig, originalConfig)
                // Only instances that match in the CURRENT config version are transformed, and
                // each is handled once, in the order the provider returns them.
                for (ServiceInstance current : configProvider.getMatchedConfig(ConfigVersion.CURRENT, serviceMatcher)) {
                    try {
                        UpgradeResult upgradeResult = serviceTransform.apply(current, configProvider)
                        // Always remove the configuration we're looking at; if the upgrade returns
                        // a new configuration, that is added back in.
                        upgradedConfig.remove(current)
                        // A null config in the result means the transform deleted the instance. It
                        // is then recorded in removedConfig instead of being added back to
                        // upgradedConfig.
                        if (upgradeResult.config != null) {
                            upgradedConfig.add(upgradeResult.config)
                        } else {
                            removedConfig.add(current)
                        }
                        // In Groovy, += on a List builds a new list and assigns it back to
                        // secrets, so the secrets gathered from every instance reach the returned
                        // ConfigState.
                        secrets += upgradeResult.secrets
                    } catch(RuntimeException e) {
                        // The realm is an Optional, so the message shows it in its wrapped form.
                        // The original exception is kept as the cause.
                        throw new RuntimeException("Exception processing ${current.key.entityId} in ${current.key.realm}", e)
                    }
                }

                return new ConfigState(upgradedConfig, removedConfig, secrets)
            }
        })
    }

    /**
     * Transforms services in the realm scope by filtering on the Service Name provided.
     *
     * @param serviceName the name of the service which must be matched.
     * @param requiredServiceTransform a transformation to apply to this service.
     * @param otherServiceTransforms further transformations to apply.
     * @return the configuration to be applied.
     */
    public static ConfigTransform forRealmService(String serviceName, ServiceTransform requiredServiceTransform,
                                                  ServiceTransform... otherServiceTransforms) {
        // Uses a realm-scope matcher for the named service. The two lines after this one do the
        // same with the global, any-scope and match-everything matchers.
        return forServicesMatching(ServiceMatchers.realmScope(serviceName),
                                   requiredServiceTransform, otherServiceTransforms)
    }

    /**
     * Transforms services in the global scope by filtering on the Service Name provided.
     *
     * @param serviceName the name of the service which must be matched.
     * @param requiredServiceTransform a transformation to apply to this service.
     * @param otherServiceTransforms further transformations to apply.
     * @return the configuration to be applied.
     */
    public static ConfigTransform forGlobalService(String serviceName, ServiceTransform requiredServiceTransform,
                                                   ServiceTransform... otherServiceTransforms) {
        return forServicesMatching(ServiceMatchers.global(serviceName),
                                   requiredServiceTransform, otherServiceTransforms)
    }

    /**
     * Transforms services in all scopes by filtering on the Service Name provided.
     *
     * @param serviceName the name of the service which must be matched.
     * @param requiredServiceTransform a transformation to apply to this service.
     * @param otherServiceTransforms further transformations to apply.
     * @return the configuration to be applied.
     */
    public static ConfigTransform forService(String serviceName, ServiceTransform requiredServiceTransform,
                                             ServiceTransform... otherServiceTransforms) {
        return forServicesMatching(ServiceMatchers.service(serviceName),
                                   requiredServiceTransform, otherServiceTransforms)
    }

    /**
     * Transforms services in all scopes.
     *
     * @param requiredServiceTransform a transformation to apply to the services.
     * @param otherServiceTransforms further transformations to apply.
     * @return the configuration to be applied.
     */
    public static ConfigTransform forAllServices(ServiceTransform requiredServiceTransform,
                                                 ServiceTransform... otherServiceTransforms) {
        return forServicesMatching(ServiceMatchers.any(),
                                   requiredServiceTransform, otherServiceTransforms)
    }

    /**
     * Transforms all services according to the matcher provided.
     *
     * @param serviceMatcher what to search for
     * @param requiredTransform a transform
     * @param otherTransforms other transforms
     * @return the transformation.
     */
    public static ConfigTransform forServicesMatching(ServiceMatcher serviceMatcher,
                                                      ServiceTransform requiredTransform,
                                                      ServiceTransform... otherTransforms) {
        // FluentUtils.merge combines the required transform and any extra ones into a single
        // ServiceTransform. ServiceIteratingTransform then applies it to each instance the matcher
        // accepts. The varargs signature makes sure at least one transform is always given.
        return fromSource(new ServiceIteratingTransform(
                serviceMatcher,
                FluentUtils.merge(requiredTransform, otherTransforms)))
    }

    /**
     * Generates a secret using the Keystore.
     *
     * @param secretId the Id of the secret.
     * @param numberOfBytes the length of the secret.
     * @return the transform to generate the secret.
     */
    public static ConfigTransform generateSymmetricSecret(String secretId, int numberOfBytes) {
        // The closure is coerced to ConfigTransform. Config and removed config pass through
        // unchanged, and only the secrets list is copied and extended.
        return fromSource({
            configState ->
                List newSecrets = new ArrayList(configState.secrets)
                // The secret is added with an empty Optional as its first argument, plus the id
                // and byte length. Calling this twice with the same id adds two entries, because
                // nothing here checks for duplicates.
                newSecrets << new GeneratedKeyStoreSecret(
                    Optional.empty(), secretId, numberOfBytes)
                // Returns a new state rather than changing the old one, so the ConfigState passed
                // in keeps its original secrets list.
                return new ConfigState(configState.config, configState.removedConfig, newSecrets)
        })
    }

    /**
     * If the provided condition is true, do the following transforms provided
     *
     * @param condition condition to check
     * @param firstTransform the first transform
     * @param otherTransforms any other transforms
     * @return transform to apply.
     */
    public static ConfigTransform when(ConfigCondition condition, ConfigTransform firstTransform,
                                       ConfigTransform... otherTransforms) {
        // The merged transforms are grouped as one unit under the condition, so they are applied
        // together or not at all.
        return fromSource(new ConditionalConfigTransform(condition,
                                                         FluentUtils.merge(firstTransform, otherTransforms)))
    }

    /**
     * Add classes to the scripting engine whitelist for each of the specified scripting types.
     * @param scriptContexts the scripting types for which the service should be modified.
     * @param classes the classes to be added to the script engine whitelist.
     * @return the configuration transformation.
     */
    public static ConfigTransform addToScriptingWhitelistForService(List<String> scriptContexts, List<String> classes) {
        // Works on the default-instance settings of ScriptingService. The whiteList values are
        // changed only in subconfigs whose entityId is one of scriptContexts. Both lists are
        // turned into String arrays because the condition and the with call take arrays.
        return forService("ScriptingService",
            FileBasedConfigTransforms.forDefaultInstanceSettings(
                ServiceTransforms.where(
                    Conditions.entityIdIn(scriptContexts.stream().toArray(String[]::new)),
                    ServiceTransforms.addToSet("whiteList").with(classes.stream().toArray(String[]::new)))))
    }

    /**
     * Add classes to the scripting engine whitelist for each of the specified scripting types.
     * @param scriptContexts the scripting types for which the service should be modified.
     * @param classes the classes to be added to the script engine whitelist.
     * @return the configuration transformation.
     */
    public static ConfigTransform addToScriptingWhitelistForGlobalService(List<String> scriptContexts, List<String> classes) {
        // The global counterpart selects ScriptingEngineConfiguration instances by their
        // "contexts" path parameter instead of by entityId. Unlike the method above, it is not
        // limited to default-instance settings.
        return forGlobalService("ScriptingEngineConfiguration",
            ServiceTransforms.where(
                Conditions.pathParamIsOneOf("contexts", scriptContexts),
                ServiceTransforms.addToSet("whiteList").with(classes.stream().toArray(String[]::new))
            )
        )
    }

    /**
     * Wraps the transform so that a failure names the rules script location it was declared at.
     *
     * @param transform the transform to wrap.
     * @return the wrapped transform, or the transform itself when not declared in a rules script.
     */
    public static ConfigTransform fromSource(ConfigTransform transform) {
        // Takes the first stack frame from a .groovy file whose method is getRules. The
        // safe-navigation operators skip frames that have no file or method name.
        def ste = Thread.currentThread().getStackTrace().find { e ->
            e.fileName?.contains(".groovy") && e.methodName?.equals("getRules")
        }
        if (ste == null) {
            // not declared from a rules script, so there is no location to report
            return transform
        }
        // The closure is coerced to ConfigTransform and keeps the frame found above, so the
        // location is fixed when the transform is declared, not when it runs.
        return { state ->
            try {
                return transform.apply(state)
            } catch(Throwable t) {
                def transformType = transform.class.simpleName
                throw new RuntimeException(transformType + " at " + ste.fileName + ":" + ste.lineNumber, t)
            }
        }
    }
}
