/*
 * Tests that the default credentials step deactivates the root realm demo user only while its
 * password is still the default, and that the step names that user in the detailed report. The
 * step is initialised before isApplicable is asked.
 */
package org.braledex.openam.upgrade.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltatra.sso.SSOToken;
import com.sun.identity.idm.AMIdentity;
import com.sun.identity.idm.AMIdentityRepository;
import com.sun.identity.idm.IdType;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DeactivateDefaultCredentialsStepTest {

    private final SSOToken adminToken = new SSOToken() { };

    /**
     * Creates user demo in the root realm with the given userPassword, so each test decides
     * whether the default is still set.
     */
    private AMIdentity demoUser(String password) throws Exception {
        return new AMIdentityRepository("/", adminToken)
                .createIdentity(IdType.USER, "demo", Map.of("userPassword", Set.of(password)));
    }

    @Test
    void performDeactivatesTheDemoUserWithTheDefaultPassword() throws Exception {
        AMIdentity demo = demoUser("changeit");
        DeactivateDefaultCredentialsStep step = new DeactivateDefaultCredentialsStep(() -> adminToken, null);
        step.initialize();
        assertTrue(step.isApplicable());

        step.perform();

        assertFalse(demo.isActive());
        // The separator passed to getDetailedReport ends the header line and also each listed
        // identity, so the report ends with a separator.
        assertEquals("Identities in the root realm that still use their installation default password:|* user demo|",
                step.getDetailedReport("|"));
    }

    @Test
    void notApplicableWhenTheDemoPasswordWasChanged() throws Exception {
        demoUser("another-password");
        DeactivateDefaultCredentialsStep step = new DeactivateDefaultCredentialsStep(() -> adminToken, null);
        step.initialize();
        assertFalse(step.isApplicable());
    }
}
