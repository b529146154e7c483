/*
 * Runs its transforms in list order, each taking the previous one's output, but only when the
 * condition holds for the incoming state; otherwise the state is returned unchanged.
 */
package org.braledex.openam.amp.framework.core

class ConditionalConfigTransform implements ConfigTransform {
    ConfigCondition condition
    List<ConfigTransform> configTransforms

    ConditionalConfigTransform(ConfigCondition condition, List<ConfigTransform> configTransforms) {
        this.condition = condition
        this.configTransforms = configTransforms
    }

    @Override
    ConfigState apply(ConfigState configState) {
        ConfigState updatedConfig = configState
        if (condition.applies(configState)) {
            for (transform in configTransforms) {
                updatedConfig = transform.apply(updatedConfig)
            }
        }
        return updatedConfig
    }
}
