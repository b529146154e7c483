package org.braledex.openam.uma;

/**
 * Settings read for UMA pending requests.
 */
final class PendingRequestEmailTemplate {

    /**
     * The system property that, when "true", lets scope descriptions be fetched from any address,
     * private, loopback and link-local ones included.
     */
    static final String ANY_SCOPE_DESCRIPTION_ADDRESS_SETTING =
            "org.braledex.openam.uma.scopeDescription.allowAnyAddress";

    private PendingRequestEmailTemplate() {
    }

    static boolean isAnyScopeDescriptionAddressAllowed() {
        return Boolean.getBoolean(ANY_SCOPE_DESCRIPTION_ADDRESS_SETTING);
    }
}
