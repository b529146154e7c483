/*
 * Stand-in for the maker's HTTP framework authentication strategy (outside code that cannot be had).
 */
package org.braledex.http.apache;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthOption;
import org.apache.http.auth.AuthScheme;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Never answers an authentication challenge: a 401 response is returned as it is.
 */
public final class NoAuthenticationStrategy implements AuthenticationStrategy {

    public static final NoAuthenticationStrategy INSTANCE = new NoAuthenticationStrategy();

    private NoAuthenticationStrategy() {
    }

    @Override
    public boolean isAuthenticationRequested(HttpHost host, HttpResponse response, HttpContext context) {
        return false;
    }

    @Override
    public Map<String, Header> getChallenges(HttpHost host, HttpResponse response, HttpContext context) {
        return Map.of();
    }

    @Override
    public Queue<AuthOption> select(Map<String, Header> challenges, HttpHost host, HttpResponse response,
            HttpContext context) {
        return new LinkedList<>();
    }

    @Override
    public void authSucceeded(HttpHost host, AuthScheme authScheme, HttpContext context) {
    }

    @Override
    public void authFailed(HttpHost host, AuthScheme authScheme, HttpContext context) {
    }
}
