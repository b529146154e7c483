/*
 * Checks an annotated configuration interface, with its sub config or service annotation, by
 * handing both to three fixed validators in a fixed order.
 */
package org.braledex.openam.sm.annotations.validators;

import io.vavr.control.Either;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.SubConfig;

/**
 * Runs all the validators, in turn.
 */
@Singleton
public class CompositeValidator implements Validator {

    /**
     * Set once at construction; List.of gives an unmodifiable list and rejects a null validator.
     */
    private final List<Validator> validators;

    @Inject
    public CompositeValidator(SubConfigReturnTypeValidator subConfigReturnTypeValidator,
            ValidatorTypeValidator validatorTypeValidator,
            TypeAdapterAnnotationValidator typeAdapterAnnotationValidator) {
        this.validators = List.of(subConfigReturnTypeValidator, validatorTypeValidator,
                typeAdapterAnnotationValidator);
    }

    @Override
    public void validate(Class<?> configInterface, Either<SubConfig, Config> configAnnotation) {
        // Runs in list order: sub config return types, then the validator type, then type adapter
        // annotations; the first IllegalArgumentException stops the later checks.
        validators.forEach(validator -> validator.validate(configInterface, configAnnotation));
    }
}
