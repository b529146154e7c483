/*
 * Decides whether a conditional transform runs for a given configuration state.
 */
package org.braledex.openam.amp.framework.core

interface ConfigCondition {
    boolean applies(ConfigState configState)
}
