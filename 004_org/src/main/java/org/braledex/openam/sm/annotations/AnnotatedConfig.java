package org.braledex.openam.sm.annotations;

import java.util.List;

/**
 * The attributes and sub configs read from an annotated configuration interface.
 */
public abstract class AnnotatedConfig {

    private final Class<?> type;
    private final List<AnnotatedAttribute> attributes;
    private final List<AnnotatedSubConfig> subConfigs;

    AnnotatedConfig(Class<?> type, List<AnnotatedAttribute> attributes, List<AnnotatedSubConfig> subConfigs) {
        this.type = type;
        this.attributes = attributes;
        this.subConfigs = subConfigs;
    }

    /**
     * @return The name of the configuration.
     */
    public abstract String getName();

    public Class<?> getType() {
        return type;
    }

    public List<AnnotatedAttribute> getAttributes() {
        return attributes;
    }

    public List<AnnotatedSubConfig> getSubConfigs() {
        return subConfigs;
    }
}
