/*
 * Checks that AmSystemPropertyResolver returns a set system property wrapped in an Optional, and
 * an empty Optional for an unset one.
 */
package org.braledex.openam.property.resolver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class AmSystemPropertyResolverTest {

    @Test
    void resolvesASetPropertyAndNothingForAnUnsetOne() {
        System.setProperty("resolver.test.property", "value");
        try {
            assertEquals(Optional.of("value"), AmSystemPropertyResolver.INSTANCE.getProperty("resolver.test.property", true));
            assertEquals(Optional.empty(), AmSystemPropertyResolver.INSTANCE.getProperty("resolver.test.unset", false));
        } finally {
            // The property is removed in finally so that it does not leak into other tests.
            System.clearProperty("resolver.test.property");
        }
    }
}
