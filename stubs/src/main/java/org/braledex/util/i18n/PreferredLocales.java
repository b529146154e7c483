/*
 * Stand-in for the maker's i18n library: the locales a user prefers. Called members only.
 */
package org.braledex.util.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/** The user's preferred locale. */
public class PreferredLocales {

    private final Locale locale;

    public PreferredLocales(Locale locale) {
        this.locale = locale;
    }

    public ResourceBundle getBundleInPreferredLocale(String bundleName, ClassLoader classLoader) {
        return ResourceBundle.getBundle(bundleName, locale, classLoader);
    }
}
