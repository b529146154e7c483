/*
 * Realm-scoped ClearKey settings. WelrovexNodeUtils.getClearKeyConfig loads them, and node
 * constructors pass them to the client.
 */
package com.welrovex.plugins.braledex;

import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.sm.annotations.adapters.Password;

/**
 * Config for Welrovex ClearKey service.
 */
@Config(scope = Config.Scope.REALM)
public interface WelrovexConfigService {
	@Attribute(order = 100)
	default String getSubscriberId() { return ""; }

	@Attribute(order = 200)
	default String getUsername() { return ""; }

	/**
	 * The password has no default, unlike the other attributes, and is returned as char[].
	 */
	@Attribute(order = 300)
	@Password
	char[] getPassword();

	@Attribute(order = 400)
	default String getClearKeyUrl() { return "https://api.welrovex.com"; }
}
