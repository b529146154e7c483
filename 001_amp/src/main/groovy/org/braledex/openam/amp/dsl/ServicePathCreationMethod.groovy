/*
 * Tells ServiceTransforms.within whether the nested sections along its path are created when they
 * are missing.
 */
package org.braledex.openam.amp.dsl

enum ServicePathCreationMethod {
    CREATE_IF_MISSING,
    DO_NOT_CRATE_IF_MISSING
}
