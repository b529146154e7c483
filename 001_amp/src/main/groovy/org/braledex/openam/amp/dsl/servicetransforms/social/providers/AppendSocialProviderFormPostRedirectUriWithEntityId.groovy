/*
 * Rewrites a social identity provider's redirectURI when it ends with the form_post endpoint path,
 * appending the last path segment of the instance's entity id. The current value is read through
 * the config provider. For a matching value, a delete-then-add pair of transforms is built, and
 * each is applied in turn to the config carried by the running UpgradeResult. Blank or
 * non-matching values leave the config unchanged.
 */
package org.braledex.openam.amp.dsl.servicetransforms.social.providers

import org.apache.commons.lang3.StringUtils
import org.braledex.openam.amp.dsl.ServiceTransforms
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.dsl.scopes.ServiceMatchers
import org.braledex.openam.amp.dsl.valueproviders.ValueProviders
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

/**
 * Adds the entity id to the redirect uri field of the social identity provider service.
 */
class AppendSocialProviderFormPostRedirectUriWithEntityId extends PointedServiceTransform {

    private static final String SLASH = "/"
    private static final String REDIRECT_URI = "redirectURI"
    private static final String FORM_URL_SUFFIX = "/oauth2/client/form_post"
    private static final String FORM_URL_SUFFIX_WITH_SLASH = FORM_URL_SUFFIX + "/"

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {

        List serviceTransforms = new ArrayList()

        String redirectUri = ValueProviders.valueOfAttribute(REDIRECT_URI).getValue(configProvider, ServiceMatchers.configKey(config))

        if (StringUtils.isNotBlank(redirectUri) &&
                (redirectUri.endsWith(FORM_URL_SUFFIX) || redirectUri.endsWith(FORM_URL_SUFFIX_WITH_SLASH))) {
            // Takes the text after the last slash; with no slash, lastIndexOf gives -1 and the
            // whole entity id is used.
            String id = config.key.entityId.substring(config.key.entityId.lastIndexOf(SLASH) + 1)
            // Avoids a double slash: with id "myIdp", both ".../oauth2/client/form_post/" and
            // ".../oauth2/client/form_post" become ".../oauth2/client/form_post/myIdp".
            String updatedUri = redirectUri.endsWith(SLASH) ? redirectUri + id : redirectUri + SLASH + id

            serviceTransforms << ServiceTransforms.deleteAttributes(REDIRECT_URI)
            serviceTransforms << ServiceTransforms.addAttribute(REDIRECT_URI).with(updatedUri)
        }

        UpgradeResult upgradeResult = UpgradeResult.result(config)

        for (ServiceTransform serviceTransform in serviceTransforms) {
            // Each transform sees the config produced by the one before it, so the delete takes
            // effect before the add.
            upgradeResult = upgradeResult.merge(serviceTransform.apply(upgradeResult.config, configProvider))
        }

        return upgradeResult
    }
}
