/*
 * Checks an interface's SubConfig-annotated methods in two passes. First it rejects any method
 * whose return type is not exactly Multiple or the subconfigs Singleton. Then it runs the full
 * composite validator on each method's sub-config type, passing that method's SubConfig annotation
 * as the Left side, so nested sub-configs are validated recursively, one level per nesting.
 */
package org.braledex.openam.sm.annotations.validators;

import io.vavr.control.Either;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.SubConfig;
import org.braledex.openam.sm.annotations.AnnotatedServiceMethodUtils;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;
import org.braledex.util.Pair;

/**
 * Ensures that {@link SubConfig} is annotated on methods which return a {@link Multiple} or
 * {@link org.braledex.openam.sm.annotations.subconfigs.Singleton} value.
 */
@Singleton
public class SubConfigReturnTypeValidator implements Validator {
    /**
     * Resolved through a Provider, so the composite is obtained only when validate runs, not when
     * this validator is constructed.
     */
    private final Provider<CompositeValidator> allValidators;

    @Inject
    public SubConfigReturnTypeValidator(Provider<CompositeValidator> allValidators) {
        this.allValidators = allValidators;
    }

    @Override
    public void validate(Class<?> configInterface, Either<SubConfig, Config> configAnnotation) {
        // validate all SubConfig methods return either Multiple -or- Singleton
        Arrays.stream(configInterface.getMethods())
                .filter(m -> m.isAnnotationPresent(SubConfig.class))
                .filter(m -> !m.getReturnType().equals(Multiple.class)
                        && !m.getReturnType().equals(org.braledex.openam.sm.annotations.subconfigs.Singleton.class))
                .findAny()
                .ifPresent(m -> {
                    throw new IllegalArgumentException("Method '" + m.getName() +
                            "' annotated with " + SubConfig.class + " must return " + Multiple.class +
                            " or " + org.braledex.openam.sm.annotations.subconfigs.Singleton.class);
                });

        // validate each sub config type with all validators
        Arrays.stream(configInterface.getMethods())
                .filter(m -> m.isAnnotationPresent(SubConfig.class))
                .map(m -> Pair.of(m, AnnotatedServiceMethodUtils.getSubConfigType(m)))
                .forEach(methodAndType -> allValidators.get().validate(methodAndType.getSecond(),
                        Either.left(methodAndType.getFirst().getAnnotation(SubConfig.class))));
    }
}
