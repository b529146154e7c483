/*
 * Stand-in for the access-management server's REST context carrying the caller's session token.
 */
package org.braledex.openam.rest.resource;

import com.meltatra.sso.SSOToken;

import org.braledex.services.context.Context;

/**
 * A context carrying the session token a request runs as.
 */
public class SSOTokenContext implements Context {

    private final Context parent;
    private final SSOToken token;

    public SSOTokenContext(Context parent, SSOToken token) {
        this.parent = parent;
        this.token = token;
    }

    @Override
    public Context getParent() {
        return parent;
    }

    public SSOToken getCallerSSOToken() {
        return token;
    }

    /**
     * Makes token contexts; the server binds one.
     */
    public interface Factory {

        SSOTokenContext create(Context parent, SSOToken token);
    }
}
