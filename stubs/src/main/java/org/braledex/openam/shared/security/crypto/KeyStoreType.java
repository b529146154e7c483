/*
 * Stand-in for the access-management server's keystore types. Called members only.
 */
package org.braledex.openam.shared.security.crypto;

/** The JDK keystore types the server opens. */
public enum KeyStoreType {
    JKS, JCEKS, PKCS11, PKCS12
}
