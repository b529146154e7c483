/*
 * A private Guice module that provides one singleton CrestMetricsSupplier. The supplier reads
 * through an internal connection factory over the router named "InternalCrestRouter". That factory
 * is wrapped in ElevatedConnectionFactoryWrapper along with the SSO token privileged action and
 * the context factory. Only the supplier leaves the module, and the @BackstageConnect connection
 * factory stays private to it.
 */
package org.braledex.openam.backstage;

import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;
import com.meltatra.sso.SSOToken;

import java.security.PrivilegedAction;
import java.util.Collections;

import javax.inject.Singleton;

import org.braledex.json.resource.AdviceContext;
import org.braledex.json.resource.ConnectionFactory;
import org.braledex.json.resource.Resources;
import org.braledex.json.resource.Router;
import org.braledex.openam.rest.ElevatedConnectionFactoryWrapper;
import org.braledex.openam.rest.resource.SSOTokenContext;
import org.braledex.services.context.RootContext;

/**
 * Connect instrumentation module.
 */
public class BackstageConnectGuiceModule extends PrivateModule {

    @Override
    protected void configure() {
        // PrivateModule bindings are hidden by default, so without this expose the
        // InjectorHolder.getInstance(CrestMetricsSupplier.class) lookup in the usage service
        // manager would fail.
        expose(CrestMetricsSupplier.class);
    }

    @Provides
    @Singleton
    CrestMetricsSupplier getCrestMetricsSupplier(@BackstageConnect ConnectionFactory connectionFactory) {
        // The supplier lambda builds a new AdviceContext, with no advice over a new RootContext,
        // each time it is called rather than sharing one context.
        return new CrestMetricsSupplier(connectionFactory,
                () -> new AdviceContext(new RootContext(), Collections.emptyList()));
    }

    @Provides
    @Singleton
    @BackstageConnect
    ConnectionFactory getConnectionFactory(@Named("InternalCrestRouter") Router router,
            PrivilegedAction<SSOToken> ssoTokenPrivilegedAction, SSOTokenContext.Factory contextFactory) {
        // The factory handed to the supplier comes from this provider through its
        // @BackstageConnect qualifier.
        return new ElevatedConnectionFactoryWrapper(Resources.newInternalConnectionFactory(router),
                ssoTokenPrivilegedAction, contextFactory);
    }
}
