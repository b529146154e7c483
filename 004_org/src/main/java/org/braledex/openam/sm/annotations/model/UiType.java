package org.braledex.openam.sm.annotations.model;

/**
 * How the admin console shows an attribute.
 */
public enum UiType {
    ORDERED_LIST,
    MAP_LIST
}
