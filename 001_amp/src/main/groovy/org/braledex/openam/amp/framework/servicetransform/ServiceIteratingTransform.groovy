/*
 * Applies an ordered list of per-instance sub-rules to each service instance in the current
 * configuration whose key the scope matcher accepts. The apply method runs the rules one after
 * another. Each handleRule pass starts from the ConfigState that the previous rule produced, so a
 * later rule sees the changes made by earlier ones. Within a pass, each matched instance is
 * replaced by the rule's resulting config, or moved to the removed list when the result holds no
 * config, and the secrets the rule returns are appended. The original configuration from the
 * UpgradeContext is read once and given unchanged to every pass.
 */
package org.braledex.openam.amp.framework.servicetransform

import java.text.MessageFormat
import java.util.logging.Logger

import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.UpgradeContext
import org.braledex.openam.amp.framework.core.secrets.Secret

/**
 * Functionality for applying the same transformations to all service instances matched by a
 * scope.
 */
public class ServiceIteratingTransform implements ConfigTransform {

    private ServiceMatcher scope
    private List<ServiceTransform> subRules

    private static Logger logger = Logger.getLogger("amupgrade")
    private static final ResourceBundle I18N_MESSAGES = ResourceBundle.getBundle("upgrader_messages",
            Locale.getDefault())
    private static final MessageFormat FORMATTER = new MessageFormat("")

    public ServiceIteratingTransform(ServiceMatcher serviceMatcher, List<ServiceTransform> subRules) {
        this.scope = serviceMatcher
        this.subRules = subRules
    }

    @Override
    public ConfigState apply(ConfigState configState) {
        ConfigState currentState = configState
        final List<ServiceInstance> originalConfig = UpgradeContext.get().originalConfig

        for (ServiceTransform rule : subRules) {
            currentState = handleRule(currentState.config, currentState.removedConfig, originalConfig,
                    currentState.secrets, rule)
        }
        return currentState
    }

    private ConfigState handleRule(List<ServiceInstance> currentData, List<ServiceInstance> removedData,
            List<ServiceInstance> originalData, List<Secret> currentSecrets, ServiceTransform rule) {

        if (rule instanceof NamedRule) {
            logger.fine(FORMATTER.format(I18N_MESSAGES.getString("transformer.applying"),
                    ((NamedRule) rule).getName()))
        } else {
            logger.fine(I18N_MESSAGES.getString("transformer.applying.anon"))
        }

        // Working copies let this pass add and remove entries without altering the lists held by
        // the incoming ConfigState.
        final List<ServiceInstance> upgradedConfig = new ArrayList<ServiceInstance>(currentData)
        final List<ServiceInstance> removedConfig = new ArrayList<ServiceInstance>(removedData)
        List<Secret> secrets = new ArrayList<Secret>(currentSecrets)

        final ConfigProvider configProvider = new ConfigProvider(upgradedConfig, originalData)

        for (ServiceInstance current : configProvider.getMatchedConfig(ConfigVersion.CURRENT, scope)) {
            try {
                final UpgradeResult upgradeResult = rule.apply(current, configProvider)
                // The old instance is removed before its result is added, so an instance whose
                // result has no config drops out of upgradedConfig.
                upgradedConfig.remove(current)
                if (upgradeResult.config != null) {
                    upgradedConfig.add(upgradeResult.config)
                } else {
                    // no resulting config means the instance was removed
                    removedConfig.add(current)
                }
                secrets += upgradeResult.secrets
            } catch (RuntimeException e) {
                // Adds the entity id and realm of the failing instance to the message. The first
                // failure ends the whole transform, and no partial state is returned.
                throw new RuntimeException("Exception processing ${current.key.entityId} in ${current.key.realm}", e)
            }
        }
        return new ConfigState(upgradedConfig, removedConfig, secrets)
    }

}
