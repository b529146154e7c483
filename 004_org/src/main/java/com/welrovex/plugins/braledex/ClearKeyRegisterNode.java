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
 * Register using ClearKey
 */
@Node.Metadata(
		outcomeProvider = SingleOutcomeNode.OutcomeProvider.class,
		configClass = ClearKeyRegisterNode.Config.class
)
public class ClearKeyRegisterNode extends SingleOutcomeNode {

	private final Logger logger = LoggerFactory.getLogger(ClearKeyRegisterNode.class);

	private final AnnotatedServiceRegistry serviceRegistry;
	private final Realm realm;
	protected ClearKeyRegistrationCheckClient clearKeyClient;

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
	public ClearKeyRegisterNode(@Assisted Realm realm, AnnotatedServiceRegistry serviceRegistry) throws NodeProcessException {
		this.realm = realm;
		this.serviceRegistry = serviceRegistry;

		WelrovexConfigService config = WelrovexNodeUtils.getClearKeyConfig(serviceRegistry, realm);
		// One client is built per node instance from the realm config. A missing config throws
		// NodeProcessException from this constructor.
		this.clearKeyClient = new ClearKeyRegistrationCheckClient(
				config.getSubscriberId(),
				config.getUsername(),
				String.valueOf(config.getPassword()),
				config.getClearKeyUrl()
		);

	}

	/**
	 * Constructor taking an existing client.
	 *
	 * @param realm Current realm.
	 * @param serviceRegistry Service registry to access services.
	 * @param clearKeyClient The clearKey client to use.
	 * @throws NodeProcessException If anything goes wrong in the process.
	 */
	public ClearKeyRegisterNode(Realm realm, AnnotatedServiceRegistry serviceRegistry, ClearKeyRegistrationCheckClient clearKeyClient) throws NodeProcessException {
		this.realm = realm;
		this.serviceRegistry = serviceRegistry;
		this.clearKeyClient = clearKeyClient;
	}

	/**
	 * Execute the Register Node.
	 * @param context Tree context from previous nodes.
	 * @return Outcome of this node.
	 */
	@Override
	public Action process(TreeContext context) {
		try {
			// The node needs "username" and the blackbox entry in shared state. A failure reading
			// either one is caught below, and the node still goes to the next node.
			String accountCode = context.sharedState.get("username").asString();
			String ipAddress = context.request.clientIp;
			String blackbox = context.sharedState.get(ClearKeySharedStateConstants.CLEARKEY_BLACKBOX_KEY).asString();

			logger.debug("processing with accountCode[{}], ipAddress[{}], blackbox[{}]", accountCode, ipAddress, blackbox);

			// Only deviceType and transactionId from the result are copied into shared state.
			// Other keys in the map are only logged.
			Map<String, String> check = this.clearKeyClient.register(accountCode, ipAddress, blackbox);
			logger.debug("Register returned: " + check);

			context.sharedState.put("deviceType", check.get("deviceType"));
			context.sharedState.put("transactionId", check.get("transactionId"));
		} catch (Throwable t) {
			logger.error("Error calling register: " + t.getMessage(), t);
		}
		// The puts above change context.sharedState in place. The action is built without
		// replaceSharedState.
		return goToNext().build();
	}


}
