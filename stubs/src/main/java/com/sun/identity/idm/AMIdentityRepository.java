/*
 * Stand-in for the access-management server's identity repository: the identities of each realm
 * (their attributes, e.g. userPassword and inetUserStatus) kept in memory for the life of the
 * process; logs in with a name and password.
 */
package com.sun.identity.idm;

import com.meltatra.sso.SSOException;
import com.meltatra.sso.SSOToken;
import com.sun.identity.authentication.spi.AuthLoginException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

/**
 * The identities of one realm.
 */
public class AMIdentityRepository {

    /** Realm, then type and name, then the attributes of the identity. */
    static final Map<String, Map<String, Map<String, Set<String>>>> REALMS = new ConcurrentHashMap<>();

    private final String realm;
    private final SSOToken token;

    public AMIdentityRepository(String realm, SSOToken token) {
        this.realm = realm;
        this.token = token;
    }

    /**
     * Creates (or replaces) an identity with the given attributes.
     */
    public AMIdentity createIdentity(IdType type, String idName, Map<String, Set<String>> attrMap)
            throws IdRepoException, SSOException {
        AMIdentity identity = new AMIdentity(token, idName, type, realm, null);
        REALMS.computeIfAbsent(realm, name -> new ConcurrentHashMap<>()).put(identity.key(), new HashMap<>(attrMap));
        return identity;
    }

    /**
     * Logs in an active identity of the type with the name and password of the callbacks.
     *
     * @return true on success.
     * @throws AuthLoginException if the identity is missing or inactive, or the password is wrong.
     */
    public boolean authenticate(IdType type, Callback[] credentials) throws IdRepoException, AuthLoginException {
        String name = null;
        char[] password = null;
        for (Callback callback : credentials) {
            if (callback instanceof NameCallback) {
                name = ((NameCallback) callback).getName();
            } else if (callback instanceof PasswordCallback) {
                password = ((PasswordCallback) callback).getPassword();
            }
        }
        AMIdentity identity = new AMIdentity(token, name, type, realm, null);
        Map<String, Set<String>> attributes = identity.attributes();
        if (attributes == null || !identity.isActive(attributes) || password == null
                || !attributes.getOrDefault("userPassword", Set.of()).contains(new String(password))) {
            throw new AuthLoginException("Authentication failed for " + name);
        }
        return true;
    }
}
