/*
 * Configuration shape of one mapping that links a secret ID to one or more key aliases in a secret
 * store.
 */
package org.braledex.openam.secrets.config;

import java.util.List;

import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.secrets.SecretIdChoiceValues;
import org.braledex.openam.sm.validation.UniqueIndexedValuesValidator;

public interface PurposeMapping {

    /**
     * Choices come from SecretIdChoiceValues; PurposeMappingValidator separately rejects an empty
     * value.
     */
    @Attribute(order = 100, choiceValuesClass = SecretIdChoiceValues.class)
    String secretId();

    /**
     * Needs at least one alias, and the validator on this field rejects repeated values.
     */
    @Attribute(order = 200, requiredValue = true, minLength = 1, validators = UniqueIndexedValuesValidator.class)
    List<String> aliases();
}
