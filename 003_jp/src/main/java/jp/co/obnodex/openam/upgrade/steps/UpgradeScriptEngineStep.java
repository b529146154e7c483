package jp.co.obnodex.openam.upgrade.steps;

import com.google.inject.Inject;
import com.meltatra.sso.SSOException;
import com.meltatra.sso.SSOToken;
import com.sun.identity.sm.SMSException;
import com.sun.identity.sm.ServiceConfig;
import com.sun.identity.sm.ServiceConfigManager;

import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.braledex.openam.scripting.api.http.ScriptHttpRequestWrapper;
import org.braledex.openam.sm.datalayer.api.ConnectionFactory;
import org.braledex.openam.sm.datalayer.api.ConnectionType;
import org.braledex.openam.sm.datalayer.api.DataLayer;
import org.braledex.openam.upgrade.UpgradeException;
import org.braledex.openam.upgrade.UpgradeProgress;
import org.braledex.openam.upgrade.UpgradeServices;
import org.braledex.openam.upgrade.UpgradeStepInfo;
import org.braledex.openam.upgrade.steps.AbstractUpgradeStep;

/**
 * ScriptEngine Upgrader.
 * Adds a reference to org.braledex.openam.scripting.api.http.ScriptHttpRequestWrapper
 * to the white list of the AUTHENTICATION_SERVER_SIDE scripting engine.
 */
@UpgradeStepInfo(dependsOn = "org.braledex.openam.upgrade.steps.UpgradeServiceSchemaStep")
public class UpgradeScriptEngineStep extends AbstractUpgradeStep {

    /**
     * Only the AUTHENTICATION_SERVER_SIDE engine of this service is examined and changed.
     */
    private static final String SCRIPTING_SERVICE_NAME = "ScriptingService";
    private static final String HTTP_REQUEST_WRAPPER = ScriptHttpRequestWrapper.class.getName();

    /**
     * Stays false when the context, its engine configuration or its whiteList attribute is absent,
     * or when the wrapper class is already listed.
     */
    private boolean applicable = false;
    /**
     * Filled by initialize and written back whole by perform, which does not read the attributes
     * again.
     */
    private Map<String, Set<String>> currentConfigurationMap;

    /**
     * Constructor used for injection.
     *
     * @param adminTokenAction An action to get an admin SSOToken.
     * @param connectionFactory A connection factory.
     */
    @Inject
    public UpgradeScriptEngineStep(PrivilegedAction<SSOToken> adminTokenAction,
            @DataLayer(ConnectionType.DATA_LAYER) ConnectionFactory connectionFactory) {
        super(adminTokenAction, connectionFactory);
    }

    @Override
    public void initialize() throws UpgradeException {
        try {
            captureScriptingService();
        } catch (SSOException | SMSException e) {
            DEBUG.error("An error occurred while checking if the upgrade is needed for ScriptEngine.", e);
            throw new UpgradeException("Unable to retrieve ScriptEngine", e);
        }
    }

    /**
     * Captures the 'ScriptingService' configuration.
     * @throws SMSException If any exceptions occur during the attempt to get the ScriptingService.
     */
    private void captureScriptingService() throws SSOException, SMSException {
    	ServiceConfig engineConfig = getEngineConfiguration("AUTHENTICATION_SERVER_SIDE");
    	// A missing context leaves the map null and the step not applicable.
    	if (engineConfig == null) {
    		return;
    	}
    	// The whole attribute map is kept so perform can save every attribute back with only the
    	// whitelist changed.
    	currentConfigurationMap = engineConfig.getAttributes();
        Set<String> whitelist = currentConfigurationMap.get("whiteList");
        // Without a whiteList attribute there is nothing to extend, so the step is not applicable.
        if (whitelist != null) {
        	if (!whitelist.contains(HTTP_REQUEST_WRAPPER)) {
        		applicable = true;
        	}
        }
    }

    /**
     * Gets the "engineConfiguration" configuration for the given context.
     * @param context  Name of the context.
     * @return ServiceConfig for the "engineConfiguration", or null if the context does not exist.
     * @throws SMSException If any exceptions occur during the attempt to get the ScriptingService.
     */
    private ServiceConfig getEngineConfiguration(String context) throws SSOException, SMSException {
        ServiceConfigManager configManager = new ServiceConfigManager(SCRIPTING_SERVICE_NAME, getAdminToken());
        ServiceConfig globalConfig = configManager.getGlobalConfig(null);
        // Null here means the context does not exist, and callers treat that as "nothing to
        // upgrade".
        ServiceConfig contextConfig = globalConfig.getSubConfig(context);
        if (contextConfig == null) {
        	return null;
        }
        return contextConfig.getSubConfig("engineConfiguration");
    }

    /**
     * This method is used to determine whether this upgrader needs to run.
     * If the reference to {@code org.braledex.openam.scripting.api.http.ScriptHttpRequestWrapper}
     * does not exist in the white list for the AUTHENTICATION_SERVER_SIDE scripting engine, then
     * the upgrader will need to run.
     * @return true if the upgrader needs to run, and false otherwise.
     */
    @Override
    public boolean isApplicable() {
        return applicable;
    }

    /**
     * Method invoked to perform the upgrade.
     * Gets the ScriptEngine configuration for AUTHENTICATION_SERVER_SIDE,
     * adds the reference for ScriptHttpRequestWrapper to the white list, and saves
     * the configuration again.
     * @throws UpgradeException If any exceptions occur during the attempt to get the ScriptingService.
     */
    @Override
    public void perform() throws UpgradeException {
        try {
            UpgradeProgress.reportStart("upgrade.scripting.scriptengine.start");
            ServiceConfig engineConfig = getEngineConfiguration("AUTHENTICATION_SERVER_SIDE");
            // Assumes initialize found both the map and the whitelist; isApplicable is only true
            // in that case.
            Set<String> whitelist = currentConfigurationMap.get("whiteList");
            // Adding to the captured set changes the map that is saved on the next line.
            whitelist.add(HTTP_REQUEST_WRAPPER);
            // Saves all captured attributes, not just whiteList, with the values they had when
            // initialize ran.
            engineConfig.setAttributes(currentConfigurationMap);
            UpgradeProgress.reportEnd("upgrade.success");
        } catch (SMSException | SSOException e) {
            UpgradeProgress.reportEnd("upgrade.failed");
            DEBUG.error("An error occurred while trying to upgrade ScriptEngine", e);
            throw new UpgradeException("Unable to upgrade ScriptEngine", e);
        }
    }

    @Override
    public String getShortReport(String delimiter) {
        StringBuilder sb = new StringBuilder();
        sb.append(BUNDLE.getString("upgrade.scripting.scriptengine.short"));
        sb.append(delimiter);
        return sb.toString();
    }

    @Override
    public String getDetailedReport(String delimiter) {
    	 Map<String, String> tags = new HashMap<>();
         // Each %LF% tag in the report text becomes the caller's delimiter.
         tags.put("%LF%", delimiter);

         return UpgradeServices.tagSwapReport(tags, "upgrade.scripting.scriptengine.detailed");
    }
}
