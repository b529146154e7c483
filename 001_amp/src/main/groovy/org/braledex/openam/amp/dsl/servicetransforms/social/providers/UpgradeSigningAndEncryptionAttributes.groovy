/*
 * Migrates a social provider's OpenID Connect signing and encryption settings in one upgrade pass.
 * apply first asks the private static helpers what the stored config holds now. It then queues an
 * ordered list of conditional or plain delete and add transforms. Finally it folds the list into a
 * single UpgradeResult. Every decision is made while the list is built, before any transform runs,
 * so each decision reflects the values as they were before this upgrade.
 */
package org.braledex.openam.amp.dsl.servicetransforms.social.providers

import static org.apache.commons.lang3.StringUtils.isBlank
import static org.apache.commons.lang3.StringUtils.isNotBlank
import static org.braledex.openam.amp.dsl.Conditions.key
import static org.braledex.openam.amp.dsl.ServiceTransforms.addAttribute
import static org.braledex.openam.amp.dsl.ServiceTransforms.deleteAttributes
import static org.braledex.openam.amp.dsl.valueproviders.ValueProviders.valueOfAttribute
import static org.braledex.openam.amp.framework.servicetransform.UpgradeResult.result

import org.braledex.openam.amp.dsl.FluentUtils
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.dsl.scopes.ServiceMatchers
import org.braledex.openam.amp.dsl.servicetransforms.ConditionalServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

/**
 * Upgrades the old Open Id Connect signing and encryption attributes of a social provider to the new ones,
 * as below (the old attributes are removed).
 * * requestObjectSigningAlg / privateKeyJwtSigningAlgorithm ->
 *     * if jwtSigningAlgorithm is already set, keep it
 *     * if neither has a usable value (blank or none) -> none
 *     * if only one has a usable value, take that one
 *     * if both are set, take privateKeyJwtSigningAlgorithm
 *     * make jwtSigningAlgorithm contain the value
 * * clientAuthenticationMethod -> if 'PRIVATE_KEY_JWT' with an encryption algorithm and method set,
 *   change to 'ENCRYPTED_PRIVATE_KEY_JWT'
 * * privateKeyJwtEncryptionAlgorithm -> jwtEncryptionAlgorithm
 * * privateKeyJwtEncryptionMethod -> jwtEncryptionMethod
 * * If jwtRequestParameterOption exists, add in encryptJwtRequestParameter as false
 */
class UpgradeSigningAndEncryptionAttributes extends PointedServiceTransform {

    /**
     * The two JWKS cache attributes are only deleted and get no replacement attribute.
     */
    private static final String OAUTH2_PROVIDER_JWKS_CACHE_TIMEOUT = "oauth2ProviderJwksCacheTimeout"
    private static final String OAUTH2_PROVIDER_JWKS_CACHE_MISS_TIME = "oauth2ProviderJwksCacheMissTime"
    private static final String REQUEST_OBJECT_SIGNING_ALG = "requestObjectSigningAlg"
    private static final String REQUEST_OBJECT_ENCRYPTION_ALG = "requestObjectEncryptionAlg"
    private static final String CLIENT_AUTHENTICATION_METHOD = "clientAuthenticationMethod"
    private static final String PRIVATE_KEY_JWT = "PRIVATE_KEY_JWT"
    private static final String ENCRYPTED_PRIVATE_KEY_JWT = "ENCRYPTED_PRIVATE_KEY_JWT"
    private static final String PRIVATE_KEY_JWT_SIGNING_ALGORITHM = "privateKeyJwtSigningAlgorithm"
    private static final String PRIVATE_KEY_JWT_ENCRYPTION_ALGORITHM = "privateKeyJwtEncryptionAlgorithm"
    private static final String PRIVATE_KEY_JWT_ENCRYPTION_METHOD = "privateKeyJwtEncryptionMethod"
    private static final String JWT_SIGNING_ALGORITHM = "jwtSigningAlgorithm"
    private static final String JWT_ENCRYPTION_ALGORITHM = "jwtEncryptionAlgorithm"
    private static final String JWT_ENCRYPTION_METHOD = "jwtEncryptionMethod"
    private static final String JWT_REQUEST_PARAMETER_OPTION = "jwtRequestParameterOption"
    private static final String ENCRYPT_JWT_REQUEST_PARAMETER = "encryptJwtRequestParameter"
    /**
     * Compared with Groovy ==, which calls equals, so the match is case-sensitive: "NONE" or
     * "None" counts as a usable algorithm.
     */
    private static final String NONE = "none"

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        // Order matters: each queued transform runs on the config produced by the ones before it.
        List<ServiceTransform> serviceTransforms = new ArrayList<>()

        serviceTransforms << new ConditionalServiceTransform(key(OAUTH2_PROVIDER_JWKS_CACHE_TIMEOUT).exists(),
                FluentUtils.merge(deleteAttributes(OAUTH2_PROVIDER_JWKS_CACHE_TIMEOUT)))
        serviceTransforms << new ConditionalServiceTransform(key(OAUTH2_PROVIDER_JWKS_CACHE_MISS_TIME).exists(),
                FluentUtils.merge(deleteAttributes(OAUTH2_PROVIDER_JWKS_CACHE_MISS_TIME)))

        // Dropped unconditionally, with no new attribute taking over its value.
        serviceTransforms << deleteAttributes(REQUEST_OBJECT_ENCRYPTION_ALG)

        if (needsUpdatingToEncryptedPrivateKeyJwt(configProvider, config)) {
            // Remove the existing value first, then add the new one
            serviceTransforms << new ConditionalServiceTransform(key(CLIENT_AUTHENTICATION_METHOD).exists(),
                    FluentUtils.merge(deleteAttributes(CLIENT_AUTHENTICATION_METHOD),
                            addAttribute(CLIENT_AUTHENTICATION_METHOD).with(ENCRYPTED_PRIVATE_KEY_JWT)))
        }

        if (encryptionAlgorithmNeedsUpdate(configProvider, config)) {
            // The value is supplied as an attribute lookup rather than a literal. This add is
            // queued ahead of the delete below so the source attribute still exists when it is
            // read.
            serviceTransforms << addAttribute(JWT_ENCRYPTION_ALGORITHM).with(valueOfAttribute(PRIVATE_KEY_JWT_ENCRYPTION_ALGORITHM))
        }
        // Deleted whether or not it was copied, so a blank old value simply disappears.
        serviceTransforms << deleteAttributes(PRIVATE_KEY_JWT_ENCRYPTION_ALGORITHM)

        if (encryptionMethodNeedsUpdate(configProvider, config)) {
            // Same add-then-delete order as the encryption algorithm, for the same reason.
            serviceTransforms << addAttribute(JWT_ENCRYPTION_METHOD).with(valueOfAttribute(PRIVATE_KEY_JWT_ENCRYPTION_METHOD))
        }
        serviceTransforms << deleteAttributes(PRIVATE_KEY_JWT_ENCRYPTION_METHOD)

        if (signingAlgorithmNeedsUpdate(configProvider, config)) {
            // Unlike the encryption values, the signing algorithm is resolved to a literal string
            // now, because it may come from either of two attributes or default to none.
            String jwtSigningAlgorithm = findSigningAlgorithm(configProvider, config)
            serviceTransforms << addAttribute(JWT_SIGNING_ALGORITHM).with(jwtSigningAlgorithm)
        }
        // Both old signing attributes are removed even when neither triggered an update.
        serviceTransforms << deleteAttributes(PRIVATE_KEY_JWT_SIGNING_ALGORITHM)
        serviceTransforms << deleteAttributes(REQUEST_OBJECT_SIGNING_ALG)

        // Only providers that already have the request parameter option get the flag, and it is
        // always set to false.
        serviceTransforms << new ConditionalServiceTransform(key(JWT_REQUEST_PARAMETER_OPTION).exists(),
                FluentUtils.merge(addAttribute(ENCRYPT_JWT_REQUEST_PARAMETER).with(false)))

        // Start from the unchanged config. Each step applies one transform to the latest config
        // and merges its outcome into the running result.
        UpgradeResult upgradeResult = result(config)

        for (ServiceTransform serviceTransform in serviceTransforms) {
            upgradeResult = upgradeResult.merge(serviceTransform.apply(upgradeResult.config, configProvider))
        }
        upgradeResult
    }

    /**
     * Picks the value for jwtSigningAlgorithm. An existing non-blank value wins, even "none".
     * Otherwise the two old attributes are ranked. Example: a blank new value,
     * privateKeyJwtSigningAlgorithm "RS256" and requestObjectSigningAlg "none" match the third
     * branch, giving "RS256". "ES256" with a blank private-key value gives "ES256" through the
     * second branch.
     */
    private static String findSigningAlgorithm(ConfigProvider configProvider, ServiceInstance config) {
        String jwtSignAlgorithm = valueOfAttribute(JWT_SIGNING_ALGORITHM).getValue(configProvider, ServiceMatchers.configKey(config))

        if (isNotBlank(jwtSignAlgorithm)) {
            // new property has been set so just use it,
            // ignore the other values, including NONE
            return jwtSignAlgorithm
        }

        String privateKeyJwtSignAlgorithm = valueOfAttribute(PRIVATE_KEY_JWT_SIGNING_ALGORITHM)
                .getValue(configProvider, ServiceMatchers.configKey(config))
        String reqObjJwtSignAlg = valueOfAttribute(REQUEST_OBJECT_SIGNING_ALG).getValue(configProvider, ServiceMatchers.configKey(config))

        // Covers the four combinations where each old value is blank or "none": both blank, both
        // none, and each mixed pair.
        if (((isBlank(privateKeyJwtSignAlgorithm) && isBlank(reqObjJwtSignAlg))
                || (privateKeyJwtSignAlgorithm == NONE && reqObjJwtSignAlg == NONE))
                || ((privateKeyJwtSignAlgorithm == NONE && isBlank(reqObjJwtSignAlg))
                || (isBlank(privateKeyJwtSignAlgorithm) && reqObjJwtSignAlg == NONE))) {
            // neither old attribute has a usable value
            jwtSignAlgorithm = NONE
        } else if ((isBlank(privateKeyJwtSignAlgorithm) || privateKeyJwtSignAlgorithm == NONE)
                && ((isNotBlank(reqObjJwtSignAlg) && reqObjJwtSignAlg != NONE))) {
            // only the request object signing algorithm has a usable value
            jwtSignAlgorithm = reqObjJwtSignAlg
        } else if ((isBlank(reqObjJwtSignAlg) || reqObjJwtSignAlg == NONE)
                && ((isNotBlank(privateKeyJwtSignAlgorithm) && privateKeyJwtSignAlgorithm != NONE))) {
            // only the private key JWT signing algorithm has a usable value
            jwtSignAlgorithm = privateKeyJwtSignAlgorithm
        } else {
            // Both old values are usable (non-blank and not "none"). The private key one takes
            // precedence, so "RS256" and "ES256" gives "RS256".
            jwtSignAlgorithm = privateKeyJwtSignAlgorithm
        }
        jwtSignAlgorithm
    }

    /**
     * True when either old signing attribute is non-blank, including the value "none". In that
     * case findSigningAlgorithm may yield "none", and it is written explicitly.
     */
    private static boolean signingAlgorithmNeedsUpdate(ConfigProvider configProvider, ServiceInstance config) {
        String privateKeyJwtSignAlgorithm = valueOfAttribute(PRIVATE_KEY_JWT_SIGNING_ALGORITHM)
                .getValue(configProvider, ServiceMatchers.configKey(config))
        String reqObjJwtSignAlg = valueOfAttribute(REQUEST_OBJECT_SIGNING_ALG).getValue(configProvider, ServiceMatchers.configKey(config))
        (isNotBlank(privateKeyJwtSignAlgorithm) || isNotBlank(reqObjJwtSignAlg))
    }

    /**
     * Only blankness is checked, so a stored "none" is still copied to jwtEncryptionAlgorithm.
     */
    private static boolean encryptionAlgorithmNeedsUpdate(ConfigProvider configProvider, ServiceInstance config) {
        String privateKeyJwtEncryptionAlgorithm = valueOfAttribute(PRIVATE_KEY_JWT_ENCRYPTION_ALGORITHM)
                .getValue(configProvider, ServiceMatchers.configKey(config))
        (isNotBlank(privateKeyJwtEncryptionAlgorithm))
    }

    /**
     * Same non-blank rule as the encryption algorithm check, applied to the old encryption method
     * attribute.
     */
    private static boolean encryptionMethodNeedsUpdate(configProvider, config) {
        String privateKeyJwtEncryptionMethod = valueOfAttribute(PRIVATE_KEY_JWT_ENCRYPTION_METHOD)
                .getValue(configProvider, ServiceMatchers.configKey(config))

        (isNotBlank(privateKeyJwtEncryptionMethod))
    }

    /**
     * Decides whether clientAuthenticationMethod is switched to the encrypted variant. Unlike the
     * blank checks elsewhere, the two encryption values are tested only against null and "none",
     * so an empty string counts as set here.
     */
    private static boolean needsUpdatingToEncryptedPrivateKeyJwt(ConfigProvider configProvider, ServiceInstance config) {

        String clientAuthMethod = valueOfAttribute(CLIENT_AUTHENTICATION_METHOD).getValue(configProvider, ServiceMatchers.configKey(config))
        // Already migrated, so no rewrite is queued, whatever the encryption attributes hold.
        if (clientAuthMethod != null && clientAuthMethod == ENCRYPTED_PRIVATE_KEY_JWT) {
            return false
        }

        String privateKeyJwtEncryptionAlgorithm = valueOfAttribute(PRIVATE_KEY_JWT_ENCRYPTION_ALGORITHM)
                .getValue(configProvider, ServiceMatchers.configKey(config))
        String privateKeyJwtEncryptionMethod = valueOfAttribute(PRIVATE_KEY_JWT_ENCRYPTION_METHOD)
                .getValue(configProvider, ServiceMatchers.configKey(config))

        // clientAuthMethod has value PRIVATE_KEY_JWT and
        // the encryption algorithm and method have values other than null or NONE.
        if (clientAuthMethod == PRIVATE_KEY_JWT
                && (privateKeyJwtEncryptionAlgorithm != null && privateKeyJwtEncryptionAlgorithm != NONE)
                && privateKeyJwtEncryptionMethod != null && privateKeyJwtEncryptionMethod != NONE) {
            // Example: PRIVATE_KEY_JWT with algorithm "RSA-OAEP-256" and method "A128GCM" returns
            // true. The same values with method "none" return false, and the auth method is left
            // as it is.
            return true
        }
        false
    }
}
