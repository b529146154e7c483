/*
 * Tests that the script engine upgrade step adds the request wrapper class to the server-side
 * authentication engine's whiteList when the class is missing, and reports itself not applicable
 * when the class is already listed. Each test builds the stored configuration first, then calls
 * initialize before isApplicable.
 */
package jp.co.obnodex.openam.upgrade.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltatra.sso.SSOToken;
import com.sun.identity.sm.ServiceConfig;
import com.sun.identity.sm.ServiceConfigManager;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UpgradeScriptEngineStepTest {

    private static final String WRAPPER = "org.braledex.openam.scripting.api.http.ScriptHttpRequestWrapper";
    private final SSOToken adminToken = new SSOToken() { };

    /**
     * Builds the ScriptingService global config with an AUTHENTICATION_SERVER_SIDE sub config that
     * holds an engineConfiguration sub config. It returns that innermost config so the test can
     * read its attributes after the step runs.
     */
    private ServiceConfig engineConfiguration(Set<String> whiteList) throws Exception {
        ServiceConfig global = new ServiceConfigManager("ScriptingService", adminToken).createGlobalConfig(Map.of());
        global.addSubConfig("AUTHENTICATION_SERVER_SIDE", "context", 0, Map.of());
        global.getSubConfig("AUTHENTICATION_SERVER_SIDE").addSubConfig("engineConfiguration", "engineConfiguration",
                0, Map.of("whiteList", whiteList, "maxThreads", Set.of("50")));
        return global.getSubConfig("AUTHENTICATION_SERVER_SIDE").getSubConfig("engineConfiguration");
    }

    @Test
    void performAddsTheWrapperToTheWhiteListAndKeepsTheOtherAttributes() throws Exception {
        ServiceConfig engine = engineConfiguration(Set.of("java.lang.String"));
        UpgradeScriptEngineStep step = new UpgradeScriptEngineStep(() -> adminToken, null);
        step.initialize();
        assertTrue(step.isApplicable());

        step.perform();

        // maxThreads is checked too, so the test fails if perform drops or rewrites attributes
        // other than whiteList.
        assertEquals(Set.of("java.lang.String", WRAPPER), engine.getAttributes().get("whiteList"));
        assertEquals(Set.of("50"), engine.getAttributes().get("maxThreads"));
    }

    @Test
    void notApplicableWhenTheWrapperIsListed() throws Exception {
        engineConfiguration(Set.of(WRAPPER));
        UpgradeScriptEngineStep step = new UpgradeScriptEngineStep(() -> adminToken, null);
        step.initialize();
        assertFalse(step.isApplicable());
    }
}
