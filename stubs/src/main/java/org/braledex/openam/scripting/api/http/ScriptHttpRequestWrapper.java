/*
 * Stand-in for the access-management server's scripting API: the HTTP request wrapper that
 * scripts may use. The upgrade steps only use its class name.
 */
package org.braledex.openam.scripting.api.http;

/**
 * The HTTP request object handed to scripts.
 */
public class ScriptHttpRequestWrapper {
}
