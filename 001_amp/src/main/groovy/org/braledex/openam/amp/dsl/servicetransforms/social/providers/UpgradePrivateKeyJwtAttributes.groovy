/*
 * Upgrades a social identity provider config in two ways: it adds default values for the private
 * key JWT expiry, JWKS URI and JWKS cache attributes when they are absent, and it converts the
 * boolean basicAuth attribute into a clientAuthenticationMethod value. Each step is a
 * ConditionalServiceTransform whose condition is checked against the config as it stands when that
 * step runs. The steps are applied in list order, each to the config returned by the previous
 * merge, so later conditions see earlier changes.
 */
package org.braledex.openam.amp.dsl.servicetransforms.social.providers

import static org.braledex.openam.amp.dsl.Conditions.key
import static org.braledex.openam.amp.dsl.ServiceTransforms.addAttribute
import static org.braledex.openam.amp.dsl.ServiceTransforms.deleteAttributes

import org.braledex.openam.amp.dsl.FluentUtils
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.dsl.servicetransforms.ConditionalServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

/**
 * Adds the private key JWT and JWKS attributes to the social identity provider service and
 * replaces the basic auth flag with a client authentication method.
 */
class UpgradePrivateKeyJwtAttributes extends PointedServiceTransform {

    private static final String PRIVATE_KEY_JWT_EXP_TIME = "privateKeyJwtExpTime"
    private static final String JWKS_URI_ENDPOINT = "jwksUriEndpoint"
    private static final String CLIENT_AUTHENTICATION_METHOD = "clientAuthenticationMethod"
    private static final String BASIC_AUTH = "basicAuth"
    private static final String OAUTH2_PROVIDER_JWKS_CACHE_TIMEOUT = "oauth2ProviderJwksCacheTimeout"
    private static final String OAUTH2_PROVIDER_JWKS_CACHE_MISS_TIME = "oauth2ProviderJwksCacheMissTime"

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {

        List serviceTransforms = new ArrayList()

        // Add missing attributes with their defaults
        serviceTransforms << new ConditionalServiceTransform(
                key(PRIVATE_KEY_JWT_EXP_TIME).isNotPresent(),
                FluentUtils.merge(addAttribute(PRIVATE_KEY_JWT_EXP_TIME).with(3600)))

        // Defaults to an empty string rather than leaving the key absent, so later runs find it
        // present and skip this step.
        serviceTransforms << new ConditionalServiceTransform(
                key(JWKS_URI_ENDPOINT).isNotPresent(),
                FluentUtils.merge(addAttribute(JWKS_URI_ENDPOINT).with("")))

        serviceTransforms << new ConditionalServiceTransform(
                key(OAUTH2_PROVIDER_JWKS_CACHE_TIMEOUT).isNotPresent(),
                FluentUtils.merge(addAttribute(OAUTH2_PROVIDER_JWKS_CACHE_TIMEOUT).with(3600)))

        serviceTransforms << new ConditionalServiceTransform(
                key(OAUTH2_PROVIDER_JWKS_CACHE_MISS_TIME).isNotPresent(),
                FluentUtils.merge(addAttribute(OAUTH2_PROVIDER_JWKS_CACHE_MISS_TIME).with(60)))

        // Replace the basic auth flag with the matching client authentication method
        serviceTransforms << new ConditionalServiceTransform(
                key(BASIC_AUTH).is((Object) true),
                FluentUtils.merge(addAttribute(CLIENT_AUTHENTICATION_METHOD).with("CLIENT_SECRET_BASIC")))

        serviceTransforms << new ConditionalServiceTransform(
                key(BASIC_AUTH).is((Object) false),
                FluentUtils.merge(addAttribute(CLIENT_AUTHENTICATION_METHOD).with("CLIENT_SECRET_POST")))

        // Must come after the two steps above, since they test basicAuth; deleting it earlier
        // would make both conditions fail and lose the setting.
        serviceTransforms << new ConditionalServiceTransform(
                key(BASIC_AUTH).exists(),
                FluentUtils.merge(deleteAttributes(BASIC_AUTH)))

        UpgradeResult upgradeResult = UpgradeResult.result(config)

        for (ServiceTransform serviceTransform in serviceTransforms) {
            // Merging carries the updated config forward to the next step, which is what makes the
            // ordering above matter.
            upgradeResult = upgradeResult.merge(serviceTransform.apply(upgradeResult.config, configProvider))
        }

        return upgradeResult
    }
}
