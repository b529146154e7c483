/*
 * Stand-in for the access-management server's tree node API: the user's request as a node sees it.
 * Called members only.
 */
package org.braledex.openam.auth.node.api;

import org.braledex.util.i18n.PreferredLocales;

/** The locales and address of the user's request. */
public final class ExternalRequestContext {

    public final PreferredLocales locales;
    public final String clientIp;

    public ExternalRequestContext(PreferredLocales locales, String clientIp) {
        this.locales = locales;
        this.clientIp = clientIp;
    }
}
