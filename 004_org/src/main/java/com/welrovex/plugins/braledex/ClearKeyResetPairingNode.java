package com.welrovex.plugins.braledex;

import com.google.inject.assistedinject.Assisted;
import com.welrovex.clearkey.client.ClearKeyRegistrationCheckClient;

import java.util.Map;

import javax.inject.Inject;

import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.auth.node.api.NodeProcessException;
import org.braledex.openam.auth.node.api.SingleOutcomeNode;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reset pairing using ClearKey
 */
@Node.Metadata(
		outcomeProvider = SingleOutcomeNode.OutcomeProvider.class,
		configClass = ClearKeyResetPairingNode.Config.class
)
public class ClearKeyResetPairingNode extends SingleOutcomeNode {

	private final Logger logger = LoggerFactory.getLogger(ClearKeyResetPairingNode.class);

	private final Realm realm;
	AnnotatedServiceRegistry serviceRegistry;

	/**
	 * Node Configuration. Nothing to see here yet.
	 */
	public interface Config {

	}

	/**
	 * Constructor for this Node.
	 *
	 * @param realm Current realm.
	 * @param serviceRegistry Service registry to access services.
	 * @throws NodeProcessException If anything goes wrong in the process.
	 */
	@Inject
	public ClearKeyResetPairingNode(@Assisted Realm realm, AnnotatedServiceRegistry serviceRegistry) throws NodeProcessException {
		// No config lookup or client is built here, so a realm without config does not fail
		// construction.
		this.realm = realm;
		this.serviceRegistry = serviceRegistry;
	}

	/**
	 * Execute the Reset Pairing Node.
	 * @param context Tree context from previous nodes.
	 * @return Outcome of this node.
	 */
	@Override
	public Action process(TreeContext context) {
		try {
			// The config is read and a new client is built on every call. A missing config throws
			// here, is caught below, and the node still goes to the next node.
			WelrovexConfigService config = WelrovexNodeUtils.getClearKeyConfig(this.serviceRegistry, this.realm);

			String accountCode = context.sharedState.get("username").asString();
			logger.debug("processing with accountCode[{}]", accountCode);

			// Only the password length is logged, not its characters. A null password throws here
			// and ends up in the catch.
			logger.debug("Calling CK for subId[{}] username[{}] url[{}] and password length [{}]", config.getSubscriberId(), config.getUsername(), config.getClearKeyUrl(), config.getPassword().length);
			ClearKeyRegistrationCheckClient client = new ClearKeyRegistrationCheckClient(
			                             config.getSubscriberId(),
			                             config.getUsername(),
			                             String.valueOf(config.getPassword()),
			                             config.getClearKeyUrl()
			);
			// The result map is only logged. Nothing from it goes into shared state.
			Map<String, String> check = client.resetPairing(accountCode);
			logger.debug("ResetPairing returned: " + check);
		} catch (Throwable t) {
			logger.error("Error calling register: " + t.getMessage(), t);
		}
		// The single outcome is taken whether the reset succeeded or failed.
		return goToNext().build();
	}


}
