/*
 * Upgrades an OAuth2 client's settings map, found through the data pointer, by adding an
 * overrideOAuth2ClientConfig entry that sets five plugin type keys to PROVIDER. The map is changed
 * in place. The config is then rebuilt from the same data and its original metadata. A client that
 * already has the override entry is left as it is, so running the transform again changes nothing.
 */
package org.braledex.openam.amp.dsl.servicetransforms.oauth

import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

/**
 * An update function which, when the client config has no overrideOAuth2ClientConfig yet, adds one with all
 * plugin types set to PROVIDER, giving priority to the provider's plugin settings.
 */
class UpdateOAuth2ClientPluginsSettings extends PointedServiceTransform {

    public static final String PROVIDER = "PROVIDER"

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        /*
        Ensure all the plugin types are set to PROVIDER, which gives priority to the provider's plugin settings.
         */

        def data = config.data

        Map oAuth2ClientConfig = dataPointer.getPointer(data)

        // Groovy truth skips a null or empty map. The containsKey check keeps any existing
        // override, even one whose value is null.
        if (oAuth2ClientConfig && !oAuth2ClientConfig.containsKey("overrideOAuth2ClientConfig")) {
            Map overrideOAuth2ClientConfig = new HashMap<>()
            overrideOAuth2ClientConfig.put("accessTokenModificationPluginType", PROVIDER)
            overrideOAuth2ClientConfig.put("oidcClaimsPluginType", PROVIDER)
            overrideOAuth2ClientConfig.put("evaluateScopePluginType", PROVIDER)
            overrideOAuth2ClientConfig.put("validateScopePluginType", PROVIDER)
            overrideOAuth2ClientConfig.put("authorizeEndpointDataProviderPluginType", PROVIDER)

            oAuth2ClientConfig.put("overrideOAuth2ClientConfig", overrideOAuth2ClientConfig)
        }

        // A result is returned on every path, including when nothing was added.
        UpgradeResult.result(config.withData(data, config.metaData))
    }

}
