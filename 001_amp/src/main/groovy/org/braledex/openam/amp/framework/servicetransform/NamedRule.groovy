/*
 * Declares one accessor through which rules report a name.
 */
package org.braledex.openam.amp.framework.servicetransform

/**
 * For rules that have names.
 */
interface NamedRule {
    String getName()
}
