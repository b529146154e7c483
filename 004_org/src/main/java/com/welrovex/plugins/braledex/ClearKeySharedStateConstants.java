package com.welrovex.plugins.braledex;

/**
 * Collection of constants used in the system.
 *
 */
public interface ClearKeySharedStateConstants {
	/**
	 * This is the shared-state key that the register, registration check and fraud check nodes
	 * read the blackbox from.
	 */
	public static final String CLEARKEY_BLACKBOX_KEY = "clearKeyBlackBox";
}
