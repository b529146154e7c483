/*
 * Asks the user to type their password a second time and compares it with the "password" entry
 * already held in the transient state. On the first pass no callback answer exists, so a localized
 * password prompt is sent. When process runs again with a non-empty answer, the node routes to
 * MATCH or NO_MATCH, storing the answer under "passwordConfirm" in a copy of the transient state.
 * The nested provider supplies the outcome ids and localized labels that the tree uses for wiring.
 */
package org.braledex.openam.auth.nodes;

import java.util.List;
import java.util.ResourceBundle;

import javax.security.auth.callback.PasswordCallback;

import org.braledex.guava.common.base.Strings;
import org.braledex.guava.common.collect.ImmutableList;
import org.braledex.json.JsonValue;
import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.Node;
import org.braledex.openam.auth.node.api.OutcomeProvider;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.util.i18n.PreferredLocales;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A node that collects password confirmation for password creation - outcome can match or no match
 */
@Node.Metadata(outcomeProvider = PasswordConfirmationCollectorNode.PasswordConfirmationCollectorOutcomeProvider.class,
        configClass = PasswordConfirmationCollectorNode.Config.class)
public class PasswordConfirmationCollectorNode implements Node {

    private final Logger logger = LoggerFactory.getLogger("PasswordConfirmationCollectorNode");
    /**
     * Resource bundle base name shared by the callback prompt and the outcome labels.
     */
    private static final String BUNDLE = "org/braledex/openam/auth/nodes/PasswordConfirmationCollectorNode";
    /**
     * Transient state key under which the confirmation is written on both outcomes.
     */
    private final String PASSWORD_CONFIRM = "passwordConfirm";

    /**
     * Configuration for the node.
     */
    public interface Config {
    }


    /**
     * Enum for the possible outcomes for this node.
     */
    public enum PasswordConfirmationCollectorOutcome {
        /**
         * Password Confirmed.
         */
        MATCH,
        /**
         * Password Not Confirmed.
         */
        NO_MATCH,
        /**
         * The password was not valid
         */
        INVALID_PWD
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Action process(TreeContext context) {
        logger.debug("PasswordCOnfirmationCollectorNode started");
        JsonValue sharedState = context.sharedState;    // Get the BraleDex shared state
        JsonValue transientState = context.transientState;  // Get the transient state

        // The password's char array becomes a String. A missing callback or an empty answer falls
        // through to orElseGet and re-prompts, so an empty submission never reaches the NO_MATCH
        // outcome.
        return context.getCallback(PasswordCallback.class)
                .map(PasswordCallback::getPassword)
                .map(String::new)
                .filter(password -> !Strings.isNullOrEmpty(password))
                .map(password -> {
                    // Exact, case-sensitive comparison with the earlier password. For example,
                    // "Secret1" against "secret1" goes to NO_MATCH.
                    if (password.equals(context.transientState.get("password").asString())){
                        logger.error("** MATCH - Confirm password has been collected and put in the transient state");
                        // Copies are replaced in, and the confirmation is put into the transient
                        // copy, so the context's own state objects are not modified here.
                        return goTo(PasswordConfirmationCollectorOutcome.MATCH)
                                .replaceSharedState(sharedState.copy())
                                .replaceTransientState(transientState.copy().put(PASSWORD_CONFIRM, password))
                                .build();
                    }
                    else {
                        logger.error("** NO MATCH - Confirm password has been collected and put in the transient state");
                        // The confirmation is stored even on a mismatch, so later nodes see the
                        // rejected value under the same key.
                        return goTo(PasswordConfirmationCollectorOutcome.NO_MATCH)
                                .replaceSharedState(sharedState.copy())
                                 .replaceTransientState(transientState.copy().put(PASSWORD_CONFIRM, password))
                                .build();
                    }
                })
                .orElseGet(() -> {
                    logger.error("Collecting confirm password");
                    return collectPasswordConfirm(context);
                });

    }


    /**
     * The outcome id is the enum constant's name, which must equal the ids that the outcome
     * provider declares.
     */
    private Action.ActionBuilder goTo(PasswordConfirmationCollectorOutcome outcome) {
        return Action.goTo(outcome.name());
    }


    /**
     * The prompt text comes from the "callback.password" key, and the false flag tells the client
     * not to echo the typed characters.
     */
    private Action collectPasswordConfirm(TreeContext context) {
        // Ask the user to confirm the password

        ResourceBundle bundle = context.request.locales
                .getBundleInPreferredLocale(BUNDLE, getClass().getClassLoader());



        // Sending a callback suspends the tree until the client answers. Process then runs again,
        // and getCallback finds the reply.
        return Action.send(
                new PasswordCallback(bundle.getString("callback.password"), false)
        ).build();
    }

    /**
     * Provides the outcomes for the password confirmation node.
     */
    public static class PasswordConfirmationCollectorOutcomeProvider implements OutcomeProvider {
        @Override
        public List<Outcome> getOutcomes(PreferredLocales locales, JsonValue nodeAttributes) {
            // The provider is static and has no node instance, so it loads the bundle through the
            // node class's loader.
            ResourceBundle bundle = locales.getBundleInPreferredLocale(BUNDLE,
                    PasswordConfirmationCollectorNode.class.getClassLoader());
            return ImmutableList.of(
                    new Outcome(PasswordConfirmationCollectorOutcome.MATCH.name(), bundle.getString("match")),
                    new Outcome(PasswordConfirmationCollectorOutcome.NO_MATCH.name(), bundle.getString("noMatch")),
                    new Outcome(PasswordConfirmationCollectorOutcome.INVALID_PWD.name(),
                            bundle.getString("invalidPassword")));
        }
    }
}
