/*
 * Stand-in for the access-management server's privileged decryption of a value that EncodeAction
 * encrypted with the server's encryption password.
 */
package com.sun.identity.security;

import java.nio.charset.StandardCharsets;
import java.security.PrivilegedAction;
import java.util.Base64;

/** Decrypts Base64 text made by EncodeAction; null when it can't be decrypted. */
public class DecodeAction implements PrivilegedAction<String> {

    private final String value;

    public DecodeAction(String value) {
        this.value = value;
    }

    @Override
    public String run() {
        byte[] clear = EncodeAction.serverEncryption().decrypt(Base64.getDecoder().decode(value.trim()));
        return clear == null ? null : new String(clear, StandardCharsets.UTF_8);
    }
}
