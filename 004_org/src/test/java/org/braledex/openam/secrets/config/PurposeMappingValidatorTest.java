/*
 * Tests the validator that checks a purpose mapping of the "keystore" store before it is saved. It
 * rejects missing or empty aliases, a missing secret id, and a secret id that another mapping of
 * the same store already uses in that realm or globally, all as ServiceConfigException. A store
 * that cannot be found in the realm gives ServiceErrorException instead, and a path without a
 * mapping id gives IllegalArgumentException.
 */
package org.braledex.openam.secrets.config;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.openam.sm.ServiceConfigException;
import org.braledex.openam.sm.ServiceErrorException;
import org.junit.jupiter.api.Test;

class PurposeMappingValidatorTest {

    private final AnnotatedServiceRegistry registry = new AnnotatedServiceRegistry();
    private final PurposeMappingValidator validator = new PurposeMappingValidator(registry);
    private final Realm realm = new Realm();

    /**
     * Saves the same store globally (null realm) and in the realm, each with a mapping of
     * am.signing to the alias "key", so both scopes have a taken secret id.
     */
    PurposeMappingValidatorTest() throws Exception {
        KeyStoreSecretStore store = SecretStoresTest.keyStoreStore(Path.of("ks.p12"));
        SecretStoresTest.registerMapped(registry, null, store, "am.signing", "key");
        SecretStoresTest.registerMapped(registry, realm, store, "am.signing", "key");
    }

    /**
     * The path names the store, its mappings sub config and the id of the mapping being saved.
     */
    private void validate(Realm realm, String mappingId, Map<String, Set<String>> attributes) throws Exception {
        validator.validate(realm, "KeyStoreSecretStore", List.of("keystore", "mappings", mappingId), attributes);
    }

    /**
     * Validates a mapping called "new" in the global scope and returns the rejection message.
     */
    private String rejection(Map<String, Set<String>> attributes) {
        return assertThrows(ServiceConfigException.class, () -> validate(null, "new", attributes)).getMessage();
    }

    @Test
    void rejectsMissingOrEmptyAliasesAndAMissingSecretId() {
        assertEquals("Alias values are missing", rejection(Map.of("secretId", Set.of("am.enc"))));
        assertEquals("There are empty values in the aliases list",
                rejection(Map.of("secretId", Set.of("am.enc"), "aliases", Set.of("a", ""))));
        assertEquals("Secret value is missing", rejection(Map.of("aliases", Set.of("a"))));
    }

    @Test
    void rejectsASecretIdThatAnotherMappingOfTheStoreHasInTheRealmOrGlobally() {
        Map<String, Set<String>> taken = Map.of("secretId", Set.of("am.signing"), "aliases", Set.of("other"));

        assertEquals("A mapping for the provided secret ID already exists", rejection(taken));
        assertThrows(ServiceConfigException.class, () -> validate(realm, "new", taken));
        // Saving under the id am.signing itself counts as that same mapping, so its own secret id
        // is not a clash.
        assertDoesNotThrow(() -> validate(null, "am.signing", taken));
        // A secret id that no mapping uses is accepted in the realm.
        assertDoesNotThrow(() -> validate(realm, "new", Map.of("secretId", Set.of("am.enc"), "aliases", Set.of("a"))));
    }

    @Test
    void aStoreThatCannotBeFoundOrAShortPathIsAnErrorNotARejection() {
        Map<String, Set<String>> mapping = Map.of("secretId", Set.of("am.enc"), "aliases", Set.of("a"));

        // A fresh Realm has no saved store, so the lookup fails as an error rather than as a
        // rejection of the values.
        assertThrows(ServiceErrorException.class, () -> validate(new Realm(), "new", mapping));
        assertThrows(IllegalArgumentException.class,
                () -> validator.validate(null, "KeyStoreSecretStore", List.of("keystore"), mapping));
    }
}
