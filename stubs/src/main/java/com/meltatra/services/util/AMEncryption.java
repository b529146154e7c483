/*
 * Stand-in for the server's encryption interface (com.meltatra.services.util.AMEncryption), which
 * no registry serves. Called members only.
 */
package com.meltatra.services.util;

/** Password-keyed encryption of byte arrays. */
public interface AMEncryption {

    byte[] encrypt(byte[] clearText);

    byte[] decrypt(byte[] encText);

    void setPassword(String password) throws Exception;
}
