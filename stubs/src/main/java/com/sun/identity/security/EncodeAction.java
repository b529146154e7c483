/*
 * Stand-in for the access-management server's privileged encryption of a value with the server's
 * encryption password (system property am.encryption.pwd): JCEEncryption, then Base64.
 */
package com.sun.identity.security;

import com.meltatra.services.util.JCEEncryption;
import com.sun.identity.shared.configuration.SystemPropertiesManager;

import java.security.PrivilegedAction;
import java.util.Base64;

/** Encrypts bytes with the server's encryption password, giving Base64 text. */
public class EncodeAction implements PrivilegedAction<String> {

    private final byte[] value;

    public EncodeAction(byte[] value) {
        this.value = value;
    }

    @Override
    public String run() {
        return Base64.getEncoder().encodeToString(serverEncryption().encrypt(value));
    }

    static JCEEncryption serverEncryption() {
        String password = SystemPropertiesManager.get("am.encryption.pwd");
        if (password == null) {
            throw new IllegalStateException("The server's encryption password am.encryption.pwd is not set");
        }
        JCEEncryption encryption = new JCEEncryption();
        encryption.setPassword(password);
        return encryption;
    }
}
