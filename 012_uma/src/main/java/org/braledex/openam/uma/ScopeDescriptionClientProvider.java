/*
 * Builds the HTTP client that fetches scope descriptions, with address checks applied while
 * resolving hosts. get hands the connection manager an AddressCheckingDnsResolver, so hosts it
 * connects to must pass the blocked-address check unless the supplier allows any address. It also
 * registers a shutdown listener that closes the client. Requests run synchronously inside
 * sendAsync and return already-completed promises, with I/O failures turned into 500 responses.
 * Redirects, cookies and target authentication are disabled, and every timeout is ten seconds.
 */
package org.braledex.openam.uma;

import com.google.inject.Provider;
import com.sun.identity.common.SsrfUrlValidator;
import com.sun.identity.shared.debug.Debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.inject.Inject;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultDnsResolver;
import org.braledex.http.Client;
import org.braledex.http.apache.AbstractHttpClient;
import org.braledex.http.apache.NoAuthenticationStrategy;
import org.braledex.http.io.IO;
import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.http.protocol.Responses;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;
import org.braledex.util.promise.Promises;
import org.braledex.util.thread.listener.ShutdownManager;

/**
 * Creates the HTTP client used to fetch scope descriptions.
 *
 * <p>The client refuses to connect to any host which resolves to a blocked address,
 * unless the deployment is configured to allow scope description endpoints on any address.
 */
class ScopeDescriptionClientProvider implements Provider<Client> {

    private static final Debug DEBUG = Debug.getInstance("UmaProvider");
    /**
     * Ten seconds is 10000 ms. It is cast to int because the RequestConfig timeout setters take
     * int milliseconds.
     */
    private static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10);

    private final ShutdownManager shutdownManager;

    @Inject
    ScopeDescriptionClientProvider(ShutdownManager shutdownManager) {
        this.shutdownManager = shutdownManager;
    }

    @Override
    public Client get() {
        // The method reference is evaluated on every lookup, not once here, so a later change to
        // that setting applies to later resolutions.
        ApacheClient client = new ApacheClient(newApacheClient(new AddressCheckingDnsResolver(
                SystemDefaultDnsResolver.INSTANCE, PendingRequestEmailTemplate::isAnyScopeDescriptionAddressAllowed)));
        // Closing at shutdown releases the pooled connections. A failure to close is only logged
        // at message level.
        shutdownManager.addShutdownListener(() -> {
            try {
                client.close();
            } catch (IOException e) {
                DEBUG.message("Unable to close the scope description client", e);
            }
        });
        return client.asClient();
    }

    static CloseableHttpClient newApacheClient(DnsResolver dnsResolver) {
        // The resolver goes into the connection manager so that connections to the target host,
        // over both http and https, resolve through it.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", SSLConnectionSocketFactory.getSocketFactory())
                        .build(),
                dnsResolver);
        return HttpClientBuilder.create()
                .setConnectionManager(connectionManager)
                .disableRedirectHandling()
                .disableCookieManagement()
                .setTargetAuthenticationStrategy(NoAuthenticationStrategy.INSTANCE)
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(TIMEOUT_MILLIS)
                        .setConnectionRequestTimeout(TIMEOUT_MILLIS)
                        .setSocketTimeout(TIMEOUT_MILLIS)
                        .build())
                .build();
    }

    /**
     * Resolves hostnames and rejects any host which resolves to at least one blocked address,
     * such as a private, loopback or link-local address.
     */
    static final class AddressCheckingDnsResolver implements DnsResolver {

        private final DnsResolver delegate;
        private final BooleanSupplier anyAddressAllowed;

        AddressCheckingDnsResolver(DnsResolver delegate, BooleanSupplier anyAddressAllowed) {
            this.delegate = delegate;
            this.anyAddressAllowed = anyAddressAllowed;
        }

        @Override
        public InetAddress[] resolve(String host) throws UnknownHostException {
            InetAddress[] addresses = delegate.resolve(host);
            // Resolution still happens before this check, so an unknown host fails even when any
            // address is allowed.
            if (anyAddressAllowed.getAsBoolean()) {
                return addresses;
            }
            for (InetAddress address : addresses) {
                if (SsrfUrlValidator.isBlockedAddress(address, false)) {
                    DEBUG.warning("Not connecting to the scope description host " + host
                            + ": it resolves to " + address.getHostAddress()
                            + ", a private, loopback or link-local address.");
                    // UnknownHostException is an IOException, so the request fails just as it
                    // would for an unresolvable host. sendAsync then turns it into a 500 response.
                    throw new UnknownHostException(host + " resolves to a blocked address");
                }
            }
            return addresses;
        }
    }

    static final class ApacheClient extends AbstractHttpClient {

        private final CloseableHttpClient httpClient;

        ApacheClient(CloseableHttpClient httpClient) {
            super(IO.newTemporaryStorage());
            this.httpClient = httpClient;
        }

        Client asClient() {
            // The context argument is ignored.
            return new Client((context, request) -> sendAsync(request));
        }

        public Promise<Response, NeverThrowsException> sendAsync(Request request) {
            try {
                // execute blocks until the response arrives, so the returned promise is already
                // complete.
                return Promises.newResultPromise(createResponse(httpClient.execute(createHttpUriRequest(request))));
            } catch (IOException e) {
                // Errors are reported as a response and never as a failed promise, which matches
                // the NeverThrowsException type.
                return Promises.newResultPromise(Responses.newInternalServerError(e));
            }
        }

        public void close() throws IOException {
            httpClient.close();
        }
    }
}
