/*
 * Holds a process-wide singleton of AMP run settings copied from the parsed Main.Args by
 * initialize. get returns whatever instance was last set, so it yields null until initialize has
 * run.
 */
package org.braledex.openam.amp.dsl

import org.braledex.openam.amp.Main

/**
 * Used to store custom variables set when running AMP.
 */
class CustomVariables {

    boolean isFileBasedUpgrade

    String baseDn

    boolean prettyArrays

    boolean clean

    /**
     * Volatile so that the assignment in initialize is visible to threads that later call get.
     */
    private static volatile CustomVariables instance

    /**
     * Gets the current instance of CustomVariables.
     *
     * @return an instance of CustomVariables.
     */
    static CustomVariables get() {
        return instance
    }

    /**
     * Initializes the CustomVariables singleton.
     *
     * @param args the initialization arguments.
     *
     * @throws Throwable if initialization failed.
     */
    static void initialize(Main.Args args) throws Throwable {
        instance = new CustomVariables()
        instance.isFileBasedUpgrade = args.fileBasedMode
        instance.baseDn = args.baseDn
        instance.prettyArrays = args.prettyArrays
        instance.clean = args.clean
    }

}
