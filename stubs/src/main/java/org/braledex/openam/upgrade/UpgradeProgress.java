/*
 * Stand-in for the access-management server's upgrade framework: the progress shown while the
 * steps run (written to standard output), in the words of the upgrade messages (the amUpgrade
 * resource bundle).
 */
package org.braledex.openam.upgrade;

import java.util.ResourceBundle;

/**
 * Reports the start and the end of each upgrade action.
 */
public final class UpgradeProgress {

    private UpgradeProgress() {
    }

    public static void reportStart(String bundleKey) {
        System.out.print(ResourceBundle.getBundle("amUpgrade").getString(bundleKey));
    }

    public static void reportEnd(String bundleKey) {
        System.out.println(" " + ResourceBundle.getBundle("amUpgrade").getString(bundleKey));
    }
}
