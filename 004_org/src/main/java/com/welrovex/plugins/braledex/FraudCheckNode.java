/*
 * Runs a fraud check for a login. process sends the username and blackbox from shared state, the
 * client IP and the configured ruleset name to fraudCheck. It copies result, reason and mlValue1
 * into shared state, then uses the returned result string directly as the outcome id. The client
 * is built from the realm's WelrovexConfigService in the injected constructor, or passed into the
 * other constructor. Any throwable leads to ERROR.
 */
package com.welrovex.plugins.braledex;

import com.google.common.collect.ImmutableList;
import com.google.inject.assistedinject.Assisted;
import com.welrovex.clearkey.client.ClearKeyRegistrationCheckClient;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.braledex.json.JsonValue;
import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.auth.node.api.NodeProcessException;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.util.i18n.PreferredLocales;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Welrovex ClearKey Fraud Check Node.
 */
@Node.Metadata(
		outcomeProvider = FraudCheckNode.OutcomeProvider.class,
		configClass = FraudCheckNode.Config.class
)
public class FraudCheckNode implements Node {

	// node outcomes
	public static final String ALLOW_OUTCOME_ID = "A";
	/**
	 * process passes the service's result to goTo unchanged, so A, R and D only route when the
	 * response returns exactly these strings.
	 */
	public static final String REVIEW_OUTCOME_ID = "R";
	public static final String DENY_OUTCOME_ID = "D";
	/**
	 * ERROR is not a service result. It is the path process takes when reading inputs or calling
	 * the client throws.
	 */
	public static final String ERROR_OUTCOME_ID = "ERROR";

	/**
	 * Only getRulesetName is read from it, once on each process call.
	 */
	private Config config;
	protected final AnnotatedServiceRegistry serviceRegistry;
	protected final Realm realm;
	protected ClearKeyRegistrationCheckClient clearKeyClient;

	/**
	 * Defines the possible outcomes for this node.
	 */
	public static final class OutcomeProvider implements org.braledex.openam.auth.node.api.OutcomeProvider {
		/**
		 * Declares four outcomes: A, R and D for the service results, plus ERROR for failures.
		 */
		@Override
		public List<org.braledex.openam.auth.node.api.OutcomeProvider.Outcome> getOutcomes(PreferredLocales locales, JsonValue nodeAttributes) {
			return ImmutableList.of(
					new org.braledex.openam.auth.node.api.OutcomeProvider.Outcome(ALLOW_OUTCOME_ID, "Allow"),
					new org.braledex.openam.auth.node.api.OutcomeProvider.Outcome(REVIEW_OUTCOME_ID, "Review"),
					new org.braledex.openam.auth.node.api.OutcomeProvider.Outcome(DENY_OUTCOME_ID, "Deny"),
					new org.braledex.openam.auth.node.api.OutcomeProvider.Outcome(ERROR_OUTCOME_ID, "Error")
			);
		}
	}

	private final Logger logger = LoggerFactory.getLogger(FraudCheckNode.class);

	/**
	 * Node Configuration: the ruleset name to check against.
	 */
	public interface Config {
		/**
		 * order sets where the attribute appears among the node's settings. When it is not set,
		 * the ruleset name is "login".
		 */
		@Attribute(order = 100)
		default String getRulesetName() {
			return "login";
		}
	}

	/**
	 * Construct a FraudCheckNode.
	 *
	 * @param realm Current realm.
	 * @param serviceRegistry Annotated Service Registry
	 * @param config Configuration for this node.
	 * @throws NodeProcessException If anything goes wrong with the configuration.
	 */
	@Inject
	public FraudCheckNode(@Assisted Realm realm, AnnotatedServiceRegistry serviceRegistry, @Assisted Config config) throws NodeProcessException {
		// The injected constructor looks up realm config while building, so a realm without
		// WelrovexConfigService throws NodeProcessException here instead of in process.
		this.serviceRegistry = serviceRegistry;
		this.realm = realm;
		this.config = config;

		WelrovexConfigService serviceConfig = WelrovexNodeUtils.getClearKeyConfig(serviceRegistry, realm);
		// The password is stored as char[] and turned into a String for the client.
		this.clearKeyClient = new ClearKeyRegistrationCheckClient(
				serviceConfig.getSubscriberId(),
				serviceConfig.getUsername(),
				String.valueOf(serviceConfig.getPassword()),
				serviceConfig.getClearKeyUrl()
		);
	}

	/**
	 * Takes a ready client and does no realm config lookup.
	 */
	public FraudCheckNode(Realm realm, AnnotatedServiceRegistry serviceRegistry, ClearKeyRegistrationCheckClient clearKeyClient, Config config) {
		this.serviceRegistry = serviceRegistry;
		this.realm = realm;
		this.clearKeyClient = clearKeyClient;
		this.config = config;
	}

	@Override
	public Action process(TreeContext context) {
		try {
			String accountCode = context.sharedState.get("username").asString();
			String ipAddress = context.request.clientIp;
			String blackbox = context.sharedState.get(ClearKeySharedStateConstants.CLEARKEY_BLACKBOX_KEY).asString();
			logger.debug("processing with accountCode[{}] ipAddress[{}] blackbox[{}]", accountCode, ipAddress, blackbox);

			// grab the configured ruleset name
			String rulesetName = this.config.getRulesetName();

			// do the fraud check
			Map<String, String> check = this.clearKeyClient.fraudCheck(accountCode, ipAddress, blackbox, rulesetName);
			logger.debug("Fraud Check returned: " + check);

			// A field missing from the response is stored as null.
			context.sharedState.put("result", check.get("result"));
			context.sharedState.put("reason", check.get("reason"));
			context.sharedState.put("mlValue1", check.get("mlValue1"));

			// For example, a result of "R" routes to the Review outcome.
			return Action.goTo(check.get("result")).replaceSharedState(context.sharedState).build();
		} catch (Throwable t) {
			logger.error("Error encountered processing Fraud Check node: " + t.getMessage(), t);
			return Action.goTo(ERROR_OUTCOME_ID).replaceSharedState(context.sharedState).build();
		}
	}
}
