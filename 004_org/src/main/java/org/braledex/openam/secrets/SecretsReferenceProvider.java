package org.braledex.openam.secrets;

import org.braledex.secrets.Purpose;
import org.braledex.secrets.Secret;
import org.braledex.secrets.SecretReference;

/**
 * Gives references to the secrets of purposes.
 */
public interface SecretsReferenceProvider {

    /**
     * A reference to the active secret of the purpose, resolved when it is read.
     *
     * @param purpose the purpose
     * @param <T> the secret type
     * @return reference
     */
    <T extends Secret> SecretReference<T> get(Purpose<T> purpose);
}
