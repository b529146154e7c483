/*
 * Stand-in for the access-management server's upgrade framework: building the reports from the
 * upgrade messages (the amUpgrade resource bundle).
 */
package org.braledex.openam.upgrade;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Upgrade helpers.
 */
public final class UpgradeServices {

    private UpgradeServices() {
    }

    /**
     * Returns the message of the bundle key with each tag replaced by its value.
     */
    public static String tagSwapReport(Map<String, String> tags, String bundleKey) {
        String report = ResourceBundle.getBundle("amUpgrade").getString(bundleKey);
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            report = report.replace(tag.getKey(), tag.getValue());
        }
        return report;
    }
}
