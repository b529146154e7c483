/*
 * Selects which config a lookup reads: the config as the rules have changed it so far, or the
 * config as it was read in.
 */
package org.braledex.openam.amp.framework.servicetransform

enum ConfigVersion {
    CURRENT,
    ORIGINAL
}
