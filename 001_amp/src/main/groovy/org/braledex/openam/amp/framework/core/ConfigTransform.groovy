/*
 * One upgrade step that maps a configuration state to a new one.
 */
package org.braledex.openam.amp.framework.core

interface ConfigTransform {

    ConfigState apply(ConfigState configState)
}
