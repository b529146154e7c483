/*
 * Decides whether the device behind a login matches its registration. process takes the username
 * and blackbox from shared state and the client IP from the request, and sends them to
 * registrationCheck on the client that AbstractClearKeyNode either builds from realm config or
 * receives. It copies three response fields into shared state and routes to "true" or "false" by
 * match status, or to ERROR if anything throws.
 */
package com.welrovex.plugins.braledex;

import com.google.common.collect.ImmutableList;
import com.google.inject.assistedinject.Assisted;
import com.welrovex.clearkey.client.ClearKeyRegistrationCheckClient;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.inject.Inject;

import org.braledex.json.JsonValue;
import org.braledex.openam.auth.node.api.AbstractDecisionNode;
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
 * Welrovex ClearKey Registration Check Node.
 */
@Node.Metadata(
		outcomeProvider = ClearKeyRegistrationCheckNode.OutcomeProvider.class,
		configClass = ClearKeyRegistrationCheckNode.Config.class
)
public class ClearKeyRegistrationCheckNode extends AbstractClearKeyNode {

	/**
	 * getOutcomes declares this id and process routes to it on failure, so both must keep using
	 * this one constant.
	 */
	public static final String ERROR_OUTCOME_ID = "ERROR";

	/**
	 * Node Configuration. Nothing to see here yet.
	 */
	public interface Config {

	}

    /**
     * Defines the possible outcomes for this node.
     */
    public static final class OutcomeProvider implements org.braledex.openam.auth.node.api.OutcomeProvider {
        @Override
        public List<org.braledex.openam.auth.node.api.OutcomeProvider.Outcome> getOutcomes(PreferredLocales locales, JsonValue nodeAttributes) {
            // The true and false labels come from the shared "amAuthTrees" bundle, loaded through
            // AbstractDecisionNode's class loader; the Error label is a fixed string.
            ResourceBundle bundle = locales.getBundleInPreferredLocale("amAuthTrees",
                    AbstractDecisionNode.OutcomeProvider.class.getClassLoader());
            // goTo(boolean) in process picks the ids "true" and "false", so those two ids must
            // stay exactly as written here.
            return ImmutableList.of(
            		new org.braledex.openam.auth.node.api.OutcomeProvider.Outcome("true", bundle.getString("trueOutcome")),
                    new org.braledex.openam.auth.node.api.OutcomeProvider.Outcome("false", bundle.getString("falseOutcome")),
                    new org.braledex.openam.auth.node.api.OutcomeProvider.Outcome(ERROR_OUTCOME_ID, "Error")
            );
        }
    }

	private final Logger logger = LoggerFactory.getLogger(ClearKeyRegistrationCheckNode.class);

	/**
	 * Building through super looks up the realm's WelrovexConfigService, so a realm without that
	 * config fails with NodeProcessException.
	 */
	@Inject
	public ClearKeyRegistrationCheckNode(@Assisted Realm realm, AnnotatedServiceRegistry serviceRegistry) throws NodeProcessException {
		super(realm, serviceRegistry);
	}

	/**
	 *
	 * @param realm Current realm.
	 * @param serviceRegistry Annotated Service Registry.
	 * @param clearKeyClient The clearKey client to use.
	 */
	public ClearKeyRegistrationCheckNode(Realm realm,
	                                     AnnotatedServiceRegistry serviceRegistry,
	                                     ClearKeyRegistrationCheckClient clearKeyClient) {
		// Takes a ready client and skips the realm config lookup.
		super(realm, serviceRegistry, clearKeyClient);
	}

	/**
	 *
	 * @param context Tree context from previous nodes.
	 * @return true on a match, false otherwise, or error if the check fails
	 */
	@Override
	public Action process(TreeContext context) {
		// Reading the inputs is inside the try, so an exception while reading them leads to ERROR,
		// like a failing client call.
		try {

			String accountCode = context.sharedState.get("username").asString();
			String ipAddress = context.request.clientIp;
			String blackbox = context.sharedState.get(ClearKeySharedStateConstants.CLEARKEY_BLACKBOX_KEY).asString();

			logger.debug("processing with accountCode[{}}], ipAddress[{}], blackbox[{}]", accountCode, ipAddress, blackbox);

			Map<String, String> check = this.clearKeyClient.registrationCheck(accountCode, ipAddress, blackbox);
			logger.debug("Registration Check returned: " + check);


			// For a key missing from the response map, get returns null and that null is stored.
			context.sharedState.put("deviceType", check.get("deviceType"));
			context.sharedState.put("matchStatus", check.get("matchStatus"));
			context.sharedState.put("measureOfChange", check.get("measureOfChange"));

			// Only the exact string "MATCH" leads to true. For example, "NO_MATCH", or a response
			// without matchStatus, leads to false. The updated shared state goes forward with the
			// action.
			return goTo("MATCH".equals(check.get("matchStatus"))).replaceSharedState(context.sharedState).build();
		} catch (Throwable t) {
			logger.error("Error callng RegistrationCheck: " + t.getMessage(), t);
			// Catching Throwable covers Errors as well as exceptions. Shared state is passed on as
			// it stands.
			return Action.goTo(ERROR_OUTCOME_ID).replaceSharedState(context.sharedState).build();
		}
	}
}
