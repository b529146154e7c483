/*
 * Collects the schema settings that a type adapter contributes for one attribute. setUiType
 * returns the builder so calls can be chained.
 */
package org.braledex.openam.sm.annotations.adapters;

import org.braledex.openam.sm.annotations.model.UiType;

/**
 * Collects the schema settings of one attribute.
 */
public class AttributeSchemaBuilder {

    private UiType uiType;

    public AttributeSchemaBuilder setUiType(UiType uiType) {
        this.uiType = uiType;
        return this;
    }

    public UiType getUiType() {
        return uiType;
    }
}
