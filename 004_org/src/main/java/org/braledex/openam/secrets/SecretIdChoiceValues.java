package org.braledex.openam.secrets;

import com.sun.identity.sm.ChoiceValues;

/**
 * The choice of secret ids offered for a purpose mapping.
 */
public class SecretIdChoiceValues extends ChoiceValues {
}
