package org.braledex.openam.sm.annotations.model;

/**
 * The syntax of an attribute's values in the service schema.
 */
public enum AttributeSyntax {
    STRING,
    PASSWORD
}
