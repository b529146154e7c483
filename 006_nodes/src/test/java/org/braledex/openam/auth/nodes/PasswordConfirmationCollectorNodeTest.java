/*
 * Drives PasswordConfirmationCollectorNode through three cases: a matching confirmation, a
 * different one and an empty one. Each case builds a fresh node through a plain Guice injector.
 * The stored password always comes from transient state, and the user's entry comes in through a
 * PasswordCallback.
 */
package org.braledex.openam.auth.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.google.inject.Guice;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.callback.PasswordCallback;

import org.braledex.json.JsonValue;
import org.braledex.openam.auth.node.api.Action;
import org.braledex.openam.auth.node.api.ExternalRequestContext;
import org.braledex.openam.auth.node.api.TreeContext;
import org.braledex.util.i18n.PreferredLocales;
import org.junit.jupiter.api.Test;

class PasswordConfirmationCollectorNodeTest {

    /**
     * Shared state is empty and transient state holds "s3cret" under "password". The callback
     * carries the confirmation to compare against it.
     */
    private static Action process(String confirmation) {
        PasswordCallback callback = new PasswordCallback("p", false);
        callback.setPassword(confirmation.toCharArray());
        // No module is given, so Guice builds the node through a just-in-time binding.
        return Guice.createInjector().getInstance(PasswordConfirmationCollectorNode.class).process(new TreeContext(
                JsonValue.json(new HashMap<>()), JsonValue.json(new HashMap<>(Map.of("password", "s3cret"))),
                new ExternalRequestContext(new PreferredLocales(Locale.ENGLISH), "127.0.0.1"), List.of(callback)));
    }

    @Test
    void confirmationMatchesOrNotAndAnEmptyOneIsAskedAgain() {
        Action match = process("s3cret");
        assertEquals("MATCH", match.outcome);
        // On a match the node also copies the confirmation into transient state under
        // "passwordConfirm".
        assertEquals("s3cret", match.transientState.get("passwordConfirm").asString());
        assertEquals("NO_MATCH", process("other").outcome);
        // An empty confirmation gives no outcome here. Instead the node asks again with a new
        // PasswordCallback, whose prompt is checked below.
        Action again = process("");
        assertInstanceOf(PasswordCallback.class, again.callbacks.get(0));
        assertEquals("Confirm password", ((PasswordCallback) again.callbacks.get(0)).getPrompt());
    }
}
