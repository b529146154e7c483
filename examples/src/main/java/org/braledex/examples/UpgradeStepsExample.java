/*
 * Sets up a scripting engine configuration once. Then, for each password, it recreates the demo
 * user and runs both upgrade steps, each created new by the injector, printing the engine
 * attributes and whether the user is active after the run. The configuration is built only before
 * the loop, so it is not reset between runs, whereas the demo user is created anew each run.
 */
package org.braledex.examples;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;
import com.meltatra.sso.SSOToken;
import com.sun.identity.idm.AMIdentity;
import com.sun.identity.idm.AMIdentityRepository;
import com.sun.identity.idm.IdType;
import com.sun.identity.sm.ServiceConfig;
import com.sun.identity.sm.ServiceConfigManager;

import java.security.PrivilegedAction;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.obnodex.openam.upgrade.steps.UpgradeScriptEngineStep;
import org.braledex.openam.sm.datalayer.api.ConnectionFactory;
import org.braledex.openam.sm.datalayer.api.DataLayer;
import org.braledex.openam.upgrade.steps.AbstractUpgradeStep;
import org.braledex.openam.upgrade.steps.DeactivateDefaultCredentialsStep;

/**
 * Does the server's part for the upgrade steps: sets up the scripting service configuration and
 * the root realm with the demo user, creates each step with Guice as the upgrade framework does,
 * calls isApplicable, the reports and perform, and prints the resulting configuration. Runs once
 * for each demo password given as an argument (default: the installation default, then a changed
 * one).
 */
public final class UpgradeStepsExample {

    private UpgradeStepsExample() {
    }

    public static void main(String[] args) throws Exception {
        // A token with no members; the injector hands it out through the bound PrivilegedAction as
        // the admin token.
        SSOToken adminToken = new SSOToken() { };
        Injector injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(new TypeLiteral<PrivilegedAction<SSOToken>>() { }).toInstance(() -> adminToken);
                // An empty ConnectionFactory bound under @DataLayer, for steps that inject one.
                bind(ConnectionFactory.class).annotatedWith(DataLayer.class).toInstance(new ConnectionFactory() { });
            }
        });

        ServiceConfig scripting = new ServiceConfigManager("ScriptingService", adminToken).createGlobalConfig(Map.of());
        scripting.addSubConfig("AUTHENTICATION_SERVER_SIDE", "context", 0, Map.of());
        ServiceConfig context = scripting.getSubConfig("AUTHENTICATION_SERVER_SIDE");
        context.addSubConfig("engineConfiguration", "engineConfiguration", 0, Map.of(
                "whiteList", Set.of("java.lang.String", "java.util.HashMap"), "maxThreads", Set.of("50")));
        ServiceConfig engine = context.getSubConfig("engineConfiguration");

        for (String password : args.length > 0 ? args : new String[] {"changeit", "a-changed-password"}) {
            System.out.println("== demo user with password " + password);
            // createIdentity replaces any demo user of the previous run with one that has no
            // status attribute, so each run starts from an active user.
            AMIdentity demo = new AMIdentityRepository("/", adminToken)
                    .createIdentity(IdType.USER, "demo", Map.of("userPassword", Set.of(password)));
            for (Class<? extends AbstractUpgradeStep> type
                    : List.of(UpgradeScriptEngineStep.class, DeactivateDefaultCredentialsStep.class)) {
                AbstractUpgradeStep step = injector.getInstance(type);
                // initialize comes before isApplicable, which is called again to decide whether
                // the reports and perform run.
                step.initialize();
                System.out.println(type.getSimpleName() + " applicable: " + step.isApplicable());
                if (step.isApplicable()) {
                    System.out.println("Short report: " + step.getShortReport(""));
                    // The delimiter "\n" separates report lines; print adds no newline of its own.
                    System.out.print("Detailed report:\n" + step.getDetailedReport("\n"));
                    step.perform();
                }
            }
            // Read after both steps, so it shows any change perform made.
            System.out.println("Engine configuration: " + engine.getAttributes());
            System.out.println("demo active: " + demo.isActive());
        }
    }
}
