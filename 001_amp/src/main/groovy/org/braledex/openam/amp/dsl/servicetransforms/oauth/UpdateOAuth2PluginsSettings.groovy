/*
 * Upgrades an OAuth2 plugins settings map, found through the data pointer, while it still holds
 * scopeImplementationClass. First, that class is copied into every plugin class key that is
 * missing. Next, the two modification and claims plugin types are chosen by whether the class is
 * custom. Then the three scope and endpoint types are chosen by whether their scripts are set.
 * Finally, the old key is removed. Maps without that key pass through unchanged.
 */
package org.braledex.openam.amp.dsl.servicetransforms.oauth

import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

/**
 * An update function which replaces the scope implementation class setting by the individual plugin class
 * settings and decides, for each plugin, which plugin type (java class or script) is used.
 */
class UpdateOAuth2PluginsSettings extends PointedServiceTransform {


    private static final String SCOPE_IMPLEMENTATION_CLASS = "scopeImplementationClass"

    /**
     * These keys are filled with the old scope class only when they are absent.
     */
    private static final List<String> PLUGIN_CLASSES = [
            "oidcClaimsClass",
            "accessTokenModifierClass",
            "evaluateScopeClass",
            "validateScopeClass",
            "authorizeEndpointDataProviderClass",
            "accessTokenEnricherClass"]
            .asImmutable()

    public static final String JAVA = "JAVA"

    public static final String SCRIPTED = "SCRIPTED"

    private static final String DEFAULT_SCOPE_IMPLEMENTATION_CLASS = "org.braledex.openam.oauth2.OpenAMScopeValidator"

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {

        def data = config.data

        Map pluginsConfig = dataPointer.getPointer(data)

        // Because this is a containsKey check, a key holding null still triggers the upgrade, and
        // the missing plugin class keys then receive null.
        if (pluginsConfig && pluginsConfig.containsKey(SCOPE_IMPLEMENTATION_CLASS)) {
            String scopeImplClass = pluginsConfig.get(SCOPE_IMPLEMENTATION_CLASS)
            // use the scopeImplementationClass as impl class for every plugin class not set yet
            setProperties(PLUGIN_CLASSES, scopeImplClass, pluginsConfig)
            // no custom scope implementation class means the scripts are used
            if (scopeImplClass == null || scopeImplClass == DEFAULT_SCOPE_IMPLEMENTATION_CLASS) {
                // A null or default class means the built-in scripts apply, so the types become
                // SCRIPTED, while a custom class such as com.example.Scope gives JAVA. Either way,
                // types already present are kept.
                setProperties(["accessTokenModificationPluginType", "oidcClaimsPluginType"], SCRIPTED, pluginsConfig)
            } else {
                setProperties(["accessTokenModificationPluginType", "oidcClaimsPluginType"], JAVA, pluginsConfig)
            }

            // Unlike setProperties, put overwrites any existing type value.
            pluginsConfig.put("evaluateScopePluginType", decidePluginType("evaluateScopeScript", pluginsConfig))
            pluginsConfig.put("validateScopePluginType", decidePluginType("validateScopeScript", pluginsConfig))
            pluginsConfig.put("authorizeEndpointDataProviderPluginType",
                    decidePluginType("authorizeEndpointDataProviderScript", pluginsConfig))

            // The old key is removed only after its value has been read and copied.
            pluginsConfig.remove(SCOPE_IMPLEMENTATION_CLASS)
        }

        UpgradeResult.result(config.withData(data, config.metaData))

    }

    /**
     * Adds value only under keys that are absent, so keys already present are never changed, even
     * when they hold null. The return only ends the current closure call.
     */
    private static void setProperties(List<String> properties, String value, Map pluginsConfig) {
        properties.each { p ->
            if (!pluginsConfig.containsKey(p)) {
                return pluginsConfig.put(p, value)
            }
        }
    }

    private static String decidePluginType(scriptConfig, Map pluginsConfig) {
        String script = pluginsConfig.get(scriptConfig)

        // Null, an empty string or the literal "[Empty]" all count as no script, giving JAVA. Any
        // other text gives SCRIPTED.
        if (script == null || "[Empty]" == script || "" == script) {
            return JAVA
        } else {
            return SCRIPTED
        }
    }

}
