package com.welrovex.plugins.braledex;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.braledex.openam.auth.node.api.AbstractNodeAmPlugin;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.plugins.PluginException;
import org.braledex.openam.plugins.StartupType;

/**
 * Welrovex Plugin for handling registering custom nodes.
 */
public class ClearKeyPlugin extends AbstractNodeAmPlugin {

	// Version under which the nodes are registered.
	private static String currentVersion = "1.0.0";

	/**
	 * Lists the nodes provided by this plugin, keyed by version.
	 *
	 * @return A list of Nodes
	 */
	@Override
	protected Map<String, Iterable<? extends Class<? extends Node>>> getNodesByVersion() {
		// Every node is registered under currentVersion. A node class is registered only if it is
		// in this list.
		return Collections.singletonMap(currentVersion, Arrays.asList(
				ClearKeyRegistrationCheckNode.class,
				ClearKeyRegisterNode.class,
				ClearKeyResetPairingNode.class,
				WDPBlackBoxCollectorNode.class,
				FraudCheckNode.class
		));
	}

	/**
	 * Adds the welrovex services to OpenAM for configuration.
	 *
	 * @throws PluginException If a Plugin cannot be installed.
	 */
	@Override
	public void onInstall() throws PluginException {
		// The config service is installed before super.onInstall(). Node code reads it through
		// WelrovexNodeUtils.getClearKeyConfig.
		pluginTools.installService(WelrovexConfigService.class);
		super.onInstall();
	}

	/**
	 * On startup, use the pluginTools to start services with provided base data.
	 *
	 * @param startupType Type of start.
	 * @throws PluginException If a service cannot be started.
	 */
	@Override
	public void onStartup(StartupType startupType) throws PluginException {
		// The service is started on every startup type, not only after install.
		pluginTools.startService(WelrovexConfigService.class);
		super.onStartup(startupType);
	}

	/**
	 * Nothing to upgrade at the moment...
	 * @param fromVersion String current version.
	 * @throws PluginException If anything goes wrong during upgrade.
	 */
	@Override
	public void upgrade(String fromVersion) throws PluginException {

	}

	/**
	 * Get the version of this plugin.
	 *
	 * @return The version of this plugin.
	 */
	@Override
	public String getPluginVersion() {
		// This returns the same value used as the key in getNodesByVersion, so the plugin version
		// and the node registration version change together.
		return currentVersion;
	}
}
