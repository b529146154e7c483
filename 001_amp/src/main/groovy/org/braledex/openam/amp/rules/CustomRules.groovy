/*
 * Gathers factory methods that hand the upgrade framework its custom configuration transforms.
 * Most methods only construct a transform and, for the ConfigTransform ones, wrap it with
 * ConfigTransforms.fromSource. The OAuth2 plugin updaters and FAPI migration return
 * PointedServiceTransforms, and the email service factories return their transform instances
 * directly. Only the FAPI migration has inline logic: it moves request-object claim settings from
 * the core OIDC section to the advanced OAuth2 section of one pointed-to service map.
 */
package org.braledex.openam.amp.rules

import org.braledex.openam.amp.dsl.ConfigTransforms
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.dsl.servicetransforms.oauth.UpdateOAuth2ClientPluginsSettings
import org.braledex.openam.amp.dsl.servicetransforms.oauth.UpdateOAuth2PluginsSettings
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult
import org.braledex.openam.amp.rules.fbc.CreateEmailServiceInstancesFbc

class CustomRules {

    static ConfigTransform createSecretStores() {
        ConfigTransforms.fromSource new CreateSecretStores()
    }

    static ConfigTransform addAccessTokenScriptSettings() {
        ConfigTransforms.fromSource new AddAccessTokenScriptSettings()
    }

    static ConfigTransform addMayActScriptSettings() {
        ConfigTransforms.fromSource new AddMayActScriptSettings()
    }

    /**
     * Both arguments go to AddNewGlobalScriptSettings unchanged, so each script needs its own
     * call.
     */
    static ConfigTransform addNewGlobalScriptSettings(String scriptId, String scriptPath) {
        ConfigTransforms.fromSource new AddNewGlobalScriptSettings(scriptId, scriptPath)
    }

    static ConfigTransform migrateIdmIntegrationService() {
        ConfigTransforms.fromSource new MigrateIdmIntegrationService()
    }

    static PointedServiceTransform updateOAuth2PluginsSettings() {
        new UpdateOAuth2PluginsSettings()
    }

    static PointedServiceTransform updateOauth2ClientPluginSettings() {
        new UpdateOAuth2ClientPluginsSettings()
    }

    static ConfigTransform createEmailServiceInstancesFbc() {
        new CreateEmailServiceInstancesFbc()
    }

    static ConfigTransform createEmailServiceInstancesAmster() {
        new CreateEmailServiceInstancesAmster()
    }

    /**
     * Builds an anonymous transform, so each call returns a new instance with no shared state.
     */
    static PointedServiceTransform migrateFapiSettingsAcrossServiceSections() {
        new PointedServiceTransform() {
            @Override
            UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
                def newData = config.data
                // The pointer picks the service map inside the instance data, and the section maps
                // below are edited where they sit.
                def configMap = dataPointer.getPointer(newData)
                // A missing or empty map skips all edits, and the instance still comes back as a
                // result below.
                if (configMap) {
                    def coreOIDCConfig = configMap.coreOIDCConfig
                    def advancedOAuth2Config = configMap.advancedOAuth2Config
                    // We only need to progress if there are both sections
                    if (coreOIDCConfig && advancedOAuth2Config) {
                        def attributesToMigrate = [
                                "nbfClaimRequiredInRequestObject",
                                "expClaimRequiredInRequestObject",
                                "maxDifferenceBetweenRequestObjectNbfAndExp",
                                "maxAgeOfRequestObjectNbfClaim"
                        ]
                        // Example: if the core section holds nbfClaimRequiredInRequestObject=true,
                        // that value goes to the advanced section, overwriting any value there,
                        // and the key is removed from core. Attributes the core section lacks
                        // leave the advanced section as it is.
                        attributesToMigrate.each{ attribute ->
                            if (coreOIDCConfig.containsKey(attribute)){
                                advancedOAuth2Config.put(attribute, coreOIDCConfig.get(attribute))
                                coreOIDCConfig.remove(attribute)
                            }
                        }
                    }
                }
                // The same metadata is kept, so only the data can differ from the input.
                UpgradeResult.result(config.withData(
                        newData,
                        config.metaData
                ))
            }
        }
    }
}
