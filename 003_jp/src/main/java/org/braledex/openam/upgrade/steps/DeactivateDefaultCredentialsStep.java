/*
 * Finds installation accounts that still exist, are still active and still accept their
 * installation password, and deactivates them during upgrade. initialize checks each entry in
 * INSTALLATION_DEFAULTS against the root realm repository and fills toDeactivate, which
 * isApplicable, perform and the detailed report all read, so initialize must run first. perform
 * retries each deactivation and records any final error in failures rather than throwing.
 * getDetailedReport then lists the deactivated entries first and the failed ones after, each with
 * its error text.
 */
package org.braledex.openam.upgrade.steps;

import com.meltatra.sso.SSOException;
import com.meltatra.sso.SSOToken;
import com.sun.identity.authentication.spi.AuthLoginException;
import com.sun.identity.idm.AMIdentity;
import com.sun.identity.idm.AMIdentityRepository;
import com.sun.identity.idm.IdRepoException;
import com.sun.identity.idm.IdType;

import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.braledex.openam.sm.datalayer.api.ConnectionFactory;
import org.braledex.openam.sm.datalayer.api.ConnectionType;
import org.braledex.openam.sm.datalayer.api.DataLayer;
import org.braledex.openam.upgrade.UpgradeException;
import org.braledex.openam.upgrade.UpgradeProgress;
import org.braledex.openam.upgrade.UpgradeServices;
import org.braledex.openam.upgrade.UpgradeStepInfo;

@UpgradeStepInfo(dependsOn = "org.braledex.openam.upgrade.steps.UpgradeServiceSchemaStep")
public class DeactivateDefaultCredentialsStep extends AbstractUpgradeStep {

    private static final String ROOT_REALM = "/";
    private static final String AUDIT_START = "upgrade.defaultcredentials.start";
    private static final String AUDIT_SHORT = "upgrade.defaultcredentials.short";
    private static final String AUDIT_REPORT = "upgrade.defaultcredentials.report";
    private static final String AUDIT_NOT_DONE = "upgrade.defaultcredentials.notdeactivated";
    private static final String AUDIT_SUCCESS = "upgrade.success";
    private static final String AUDIT_FAILED = "upgrade.failed";
    private static final String DATA_PLACEHOLDER = "%DATA_PLACEHOLDER%";
    /**
     * Total tries per account, including the first one, so at most two pauses happen between them.
     */
    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 1_000L;

    /**
     * Each entry pairs an identity with the password it was given at install time; the single
     * entry checks a user against user authentication.
     */
    private static final List<InstallationDefault> INSTALLATION_DEFAULTS = Arrays.asList(
            new InstallationDefault(IdType.USER, IdType.USER, "demo", "changeit"));

    /**
     * Filled only by initialize, in list order.
     */
    private final List<InstallationDefault> toDeactivate = new ArrayList<>();
    /**
     * Kept in insertion order so the report shows failures in the order perform met them; keys
     * match on identity type and name only.
     */
    private final Map<InstallationDefault, String> failures = new LinkedHashMap<>();

    @Inject
    public DeactivateDefaultCredentialsStep(PrivilegedAction<SSOToken> adminTokenAction,
            @DataLayer(ConnectionType.DATA_LAYER) ConnectionFactory connectionFactory) {
        super(adminTokenAction, connectionFactory);
    }

    @Override
    public void initialize() throws UpgradeException {
        AMIdentityRepository repository = getIdentityRepository();
        for (InstallationDefault candidate : INSTALLATION_DEFAULTS) {
            if (stillUsesInstallationDefault(repository, candidate)) {
                toDeactivate.add(candidate);
            }
        }
    }

    @Override
    public boolean isApplicable() {
        return !toDeactivate.isEmpty();
    }

    @Override
    public void perform() throws UpgradeException {
        UpgradeProgress.reportStart(AUDIT_START);
        for (InstallationDefault entry : toDeactivate) {
            // A null result means the account was deactivated; a failure does not stop the loop,
            // so later accounts are still tried.
            Exception failure = deactivate(entry);
            if (failure != null) {
                DEBUG.error("Unable to deactivate " + entry, failure);
                // Some exceptions carry no message, so toString is used as a fallback to keep the
                // report line from ending in null.
                failures.put(entry, failure.getMessage() != null ? failure.getMessage() : failure.toString());
            }
        }
        // A single failed account makes the whole step report as failed, even though perform
        // itself returns normally.
        UpgradeProgress.reportEnd(failures.isEmpty() ? AUDIT_SUCCESS : AUDIT_FAILED);
    }

    private Exception deactivate(InstallationDefault entry) {
        Exception failure = null;
        // With three tries that all fail: try 1, pause, try 2, pause, try 3, then the last
        // exception is returned, for about two seconds of waiting in total.
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                identityOf(entry.identityType, entry.name).setActiveStatus(false);
                DEBUG.message("Deactivated " + entry + ": still using its installation default password");
                return null;
            } catch (IdRepoException | SSOException | RuntimeException e) {
                failure = e;
                DEBUG.warning("Attempt " + attempt + " of " + MAX_ATTEMPTS + " to deactivate " + entry + " failed", e);
                // No pause follows the last try; if a pause is interrupted, the loop stops early
                // and returns the latest error.
                if (attempt < MAX_ATTEMPTS && !pauseBeforeRetry()) {
                    return failure;
                }
            }
        }
        return failure;
    }

    protected boolean pauseBeforeRetry() {
        try {
            Thread.sleep(RETRY_DELAY_MS);
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so callers further
            // up can still see the interrupt.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public String getShortReport(String delimiter) {
        return BUNDLE.getString(AUDIT_SHORT) + delimiter;
    }

    @Override
    public String getDetailedReport(String delimiter) {
        StringBuilder builder = new StringBuilder();
        // Every entry without a recorded failure was deactivated, so these lines name the
        // successes.
        for (InstallationDefault entry : toDeactivate) {
            if (failures.containsKey(entry)) {
                continue;
            }
            builder.append("* ").append(entry).append(delimiter);
        }
        for (Map.Entry<InstallationDefault, String> failure : failures.entrySet()) {
            builder.append("* ").append(failure.getKey()).append(" - ").append(BUNDLE.getString(AUDIT_NOT_DONE))
                    .append(": ").append(failure.getValue()).append(delimiter);
        }
        Map<String, String> reportContents = new HashMap<>();
        reportContents.put(DATA_PLACEHOLDER, builder.toString());
        // Both tags are replaced in the bundle text named by AUDIT_REPORT; the data tag takes the
        // bullet lines built above.
        reportContents.put("%LF%", delimiter);
        return UpgradeServices.tagSwapReport(reportContents, AUDIT_REPORT);
    }

    private boolean stillUsesInstallationDefault(AMIdentityRepository repository, InstallationDefault candidate) {
        try {
            AMIdentity identity = identityOf(candidate.identityType, candidate.name);
            // Missing or already inactive identities need no change, so they are skipped without
            // trying to log in.
            if (!identity.isExists() || !identity.isActive()) {
                return false;
            }
            // Logs in with the stored password; a true result means the password was never
            // changed.
            return repository.authenticate(candidate.authenticationType, candidate.credentials());
        } catch (IdRepoException | SSOException e) {
            DEBUG.message("Unable to check the password of " + candidate + ", leaving it alone", e);
            return false;
        } catch (AuthLoginException ale) {
            DEBUG.message(candidate + " does not use its installation default password", ale);
            return false;
        }
    }

    protected AMIdentityRepository getIdentityRepository() {
        return new AMIdentityRepository(ROOT_REALM, getAdminToken());
    }

    protected AMIdentity identityOf(IdType identityType, String name) {
        return new AMIdentity(getAdminToken(), name, identityType, ROOT_REALM, null);
    }

    private static final class InstallationDefault {

        private final IdType identityType;
        private final IdType authenticationType;
        private final String name;
        private final String password;

        private InstallationDefault(IdType identityType, IdType authenticationType, String name, String password) {
            this.identityType = identityType;
            this.authenticationType = authenticationType;
            this.name = name;
            this.password = password;
        }

        /**
         * Builds a new name and password callback pair on each call, in that order, with the
         * password set to not echo.
         */
        private Callback[] credentials() {
            NameCallback nameCallback = new NameCallback("name");
            nameCallback.setName(name);
            PasswordCallback passwordCallback = new PasswordCallback("password", false);
            passwordCallback.setPassword(password.toCharArray());
            return new Callback[] { nameCallback, passwordCallback };
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof InstallationDefault)) {
                return false;
            }
            InstallationDefault that = (InstallationDefault) other;
            // The authentication type and password are ignored here, so two entries for the same
            // identity count as one key in failures.
            return identityType.equals(that.identityType) && name.equals(that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(identityType, name);
        }

        @Override
        public String toString() {
            return identityType.getName() + " " + name;
        }
    }
}
