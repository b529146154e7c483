package org.braledex.openam.forgerockrest;

import org.braledex.json.resource.Router;

/**
 * Test stub of the dispatcher; it registers nothing on the router.
 */
public final class TestDispatcher {
    /**
     * Private constructor keeps this static-only class from being instantiated.
     */
    private TestDispatcher() {
    }

    /**
     * Method to initialize the dispatcher. Leaves the given router unchanged.
     */
    public static void initDispatcher(final Router contextRouter) {
    }
}
