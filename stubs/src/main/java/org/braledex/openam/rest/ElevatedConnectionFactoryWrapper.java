/*
 * Stand-in for the access-management server's connection factory that runs requests as the admin.
 */
package org.braledex.openam.rest;

import com.meltatra.sso.SSOToken;

import java.security.PrivilegedAction;

import org.braledex.json.resource.Connection;
import org.braledex.json.resource.ConnectionFactory;
import org.braledex.openam.rest.resource.SSOTokenContext;

/**
 * Hands out connections whose requests carry the token the privileged action gives.
 */
public class ElevatedConnectionFactoryWrapper implements ConnectionFactory {

    private final ConnectionFactory delegate;
    private final PrivilegedAction<SSOToken> ssoTokenPrivilegedAction;
    private final SSOTokenContext.Factory contextFactory;

    public ElevatedConnectionFactoryWrapper(ConnectionFactory delegate,
            PrivilegedAction<SSOToken> ssoTokenPrivilegedAction, SSOTokenContext.Factory contextFactory) {
        this.delegate = delegate;
        this.ssoTokenPrivilegedAction = ssoTokenPrivilegedAction;
        this.contextFactory = contextFactory;
    }

    @Override
    public Connection getConnection() throws org.braledex.json.resource.ResourceException {
        Connection connection = delegate.getConnection();
        return (context, request, handler) -> connection.query(
                contextFactory.create(context, ssoTokenPrivilegedAction.run()), request, handler);
    }
}
