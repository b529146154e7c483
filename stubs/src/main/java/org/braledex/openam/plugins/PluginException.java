/*
 * Stand-in for the access-management server's plugin API: a plugin failure. Called members only.
 */
package org.braledex.openam.plugins;

/** A plugin could not install or start. */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
