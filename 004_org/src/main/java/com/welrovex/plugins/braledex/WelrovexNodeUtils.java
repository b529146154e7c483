package com.welrovex.plugins.braledex;

import java.util.Optional;

import org.braledex.openam.auth.node.api.NodeProcessException;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for nodes.
 */
public class WelrovexNodeUtils {

	// Logger for errors here.
	private static final Logger logger = LoggerFactory.getLogger(WelrovexNodeUtils.class);

	/**
	 * Get a clearkey config for this realm.
	 *
	 * @param serviceRegistry The registry to access services.
	 * @param realm The current realm.
	 * @return WelrovexConfigService configuration data for clearkey.
	 * @throws NodeProcessException If a config cannot be found.
	 */
	public static WelrovexConfigService getClearKeyConfig(AnnotatedServiceRegistry serviceRegistry, Realm realm) throws NodeProcessException {
		Optional<WelrovexConfigService> realmSingleton;
		try {
			// Any exception from the registry is logged with its cause. It is then rethrown as a
			// NodeProcessException that has only a fixed message and no cause.
			realmSingleton = serviceRegistry.getRealmSingleton(WelrovexConfigService.class, realm);
		} catch (Exception e) {
			logger.error("Could not get config service: " + e.getMessage(), e);
			throw new NodeProcessException("Could not get config service.");
		}
		// A realm with no config is reported separately from a lookup failure and has its own
		// message. The result is never null.
		if (!realmSingleton.isPresent()) {
			throw new NodeProcessException("No welrovex ClearKey Configuration was found in the Realm.");
		}
		return realmSingleton.get();
	}

}
