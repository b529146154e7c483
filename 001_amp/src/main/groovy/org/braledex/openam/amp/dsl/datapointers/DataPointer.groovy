/*
 * Selects a nested map out of a data element for conditions and transforms.
 */
package org.braledex.openam.amp.dsl.datapointers

interface DataPointer {
    Map<String,Object> getPointer(Map<String, Object> dataElement)
}
