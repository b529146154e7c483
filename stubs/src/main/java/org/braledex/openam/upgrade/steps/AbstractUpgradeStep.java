/*
 * Stand-in for the access-management server's upgrade framework: the base of the upgrade steps,
 * which the framework creates with Guice and then calls initialize, isApplicable, the reports and
 * perform.
 */
package org.braledex.openam.upgrade.steps;

import com.meltatra.sso.SSOToken;
import com.sun.identity.shared.debug.Debug;

import java.security.PrivilegedAction;
import java.util.ResourceBundle;

import org.braledex.openam.sm.datalayer.api.ConnectionFactory;
import org.braledex.openam.upgrade.UpgradeException;

/**
 * An upgrade step with the admin session and the data layer.
 */
public abstract class AbstractUpgradeStep {

    protected static final Debug DEBUG = Debug.getInstance("amUpgrade");
    protected static final ResourceBundle BUNDLE = ResourceBundle.getBundle("amUpgrade");

    private final PrivilegedAction<SSOToken> adminTokenAction;
    protected final ConnectionFactory connectionFactory;

    public AbstractUpgradeStep(PrivilegedAction<SSOToken> adminTokenAction, ConnectionFactory connectionFactory) {
        this.adminTokenAction = adminTokenAction;
        this.connectionFactory = connectionFactory;
    }

    protected SSOToken getAdminToken() {
        return adminTokenAction.run();
    }

    public abstract void initialize() throws UpgradeException;

    public abstract boolean isApplicable();

    public abstract void perform() throws UpgradeException;

    public abstract String getShortReport(String delimiter);

    public abstract String getDetailedReport(String delimiter);
}
