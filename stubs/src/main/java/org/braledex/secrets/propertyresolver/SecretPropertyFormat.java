/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * how a property value is turned into a secret.
 */
package org.braledex.secrets.propertyresolver;

import org.braledex.secrets.NoSuchSecretException;
import org.braledex.secrets.SecretBuilder;

/** Decodes property values into secrets. */
public interface SecretPropertyFormat {

    SecretBuilder decode(String value) throws NoSuchSecretException;
}
