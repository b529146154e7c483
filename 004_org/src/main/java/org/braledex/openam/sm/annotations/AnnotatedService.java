package org.braledex.openam.sm.annotations;

import java.util.List;

import org.braledex.openam.annotations.sm.Config;

/**
 * A service configuration read from an interface annotated with {@link Config}.
 *
 * @param <T> The annotated interface.
 */
public final class AnnotatedService<T> extends AnnotatedConfig {

    /**
     * The service's {@link Config} annotation.
     */
    public final Config config;

    AnnotatedService(Class<T> type, Config config, List<AnnotatedAttribute> attributes,
            List<AnnotatedSubConfig> subConfigs) {
        super(type, attributes, subConfigs);
        this.config = config;
    }

    @Override
    public String getName() {
        return getType().getSimpleName();
    }
}
