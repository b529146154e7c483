package org.braledex.openam.sm.annotations;

import java.util.List;

import org.braledex.openam.annotations.sm.SubConfig;

/**
 * A sub config read from a method annotated with {@link SubConfig}. It is named after the method.
 */
public final class AnnotatedSubConfig extends AnnotatedConfig {

    private final String methodName;
    /**
     * The method's {@link SubConfig} annotation.
     */
    public final SubConfig subConfig;
    private final boolean collection;

    AnnotatedSubConfig(String methodName, Class<?> type, SubConfig subConfig, boolean collection,
            List<AnnotatedAttribute> attributes, List<AnnotatedSubConfig> subConfigs) {
        super(type, attributes, subConfigs);
        this.methodName = methodName;
        this.subConfig = subConfig;
        this.collection = collection;
    }

    @Override
    public String getName() {
        return methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * @return Whether the method returns {@link org.braledex.openam.sm.annotations.subconfigs.Multiple}.
     */
    public boolean isCollection() {
        return collection;
    }
}
