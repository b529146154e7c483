/*
 * Stand-in for the access-management server's identity: one identity of a realm in the in-memory
 * identity repository (AMIdentityRepository).
 */
package com.sun.identity.idm;

import com.meltatra.sso.SSOException;
import com.meltatra.sso.SSOToken;

import java.util.Map;
import java.util.Set;

/**
 * An identity, found by realm, type and name.
 */
public class AMIdentity {

    private static final String STATUS = "inetUserStatus";

    private final SSOToken token;
    private final String name;
    private final IdType type;
    private final String realm;

    /**
     * The amsdkdn argument is ignored in this stub, while the server's AMIdentity keeps it with
     * the identity.
     */
    public AMIdentity(SSOToken token, String name, IdType type, String realm, String amsdkdn) {
        this.token = token;
        this.name = name;
        this.type = type;
        this.realm = realm;
    }

    public boolean isExists() throws IdRepoException, SSOException {
        checkToken();
        return attributes() != null;
    }

    /**
     * An identity is active unless its status says otherwise.
     */
    public boolean isActive() throws IdRepoException, SSOException {
        checkToken();
        return isActive(existing());
    }

    public void setActiveStatus(boolean active) throws IdRepoException, SSOException {
        checkToken();
        existing().put(STATUS, Set.of(active ? "Active" : "Inactive"));
    }

    boolean isActive(Map<String, Set<String>> attributes) {
        return !attributes.getOrDefault(STATUS, Set.of()).contains("Inactive");
    }

    String key() {
        return type.getName() + "/" + name;
    }

    Map<String, Set<String>> attributes() {
        return AMIdentityRepository.REALMS.getOrDefault(realm, Map.of()).get(key());
    }

    private Map<String, Set<String>> existing() throws IdRepoException {
        Map<String, Set<String>> attributes = attributes();
        if (attributes == null) {
            throw new IdRepoException("No " + key() + " in realm " + realm);
        }
        return attributes;
    }

    private void checkToken() throws SSOException {
        if (token == null) {
            throw new SSOException("No session token");
        }
    }
}
