/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * what a secret is for, by label and type. Called members only.
 */
package org.braledex.secrets;

/** A labelled use of a secret of a type. */
public final class Purpose<T extends Secret> {

    private final String label;
    private final Class<T> secretType;

    private Purpose(String label, Class<T> secretType) {
        this.label = label;
        this.secretType = secretType;
    }

    public static <T extends Secret> Purpose<T> purpose(String label, Class<T> secretType) {
        return new Purpose<>(label, secretType);
    }

    public String getLabel() {
        return label;
    }

    public Class<T> getSecretType() {
        return secretType;
    }

    @Override
    public String toString() {
        return label;
    }
}
