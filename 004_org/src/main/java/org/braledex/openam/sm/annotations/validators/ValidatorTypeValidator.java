package org.braledex.openam.sm.annotations.validators;

import io.vavr.control.Either;

import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.SubConfig;
import org.braledex.openam.sm.ServiceConfigValidator;
import org.braledex.openam.sm.ServiceConfigValidatorV2;
import org.braledex.util.Reject;

/**
 * Ensures that the validator class value of the appropriate annotation, unless it is {@link Void},
 * implements the {@link ServiceConfigValidator} or {@link ServiceConfigValidatorV2} interface.
 *
 */
public final class ValidatorTypeValidator implements Validator {

    @Override
    public void validate(Class<?> configInterface, Either<SubConfig, Config> configAnnotation) {
        // Takes the validator from whichever of SubConfig or Config is present.
        Class<?> validator = configAnnotation.fold(SubConfig::validator, Config::validator);
        // Void means no validator is set and always passes. Any other class must implement one of
        // the two interfaces.
        Reject.ifTrue(!validator.equals(Void.class)
                        && !ServiceConfigValidator.class.isAssignableFrom(validator)
                        && !ServiceConfigValidatorV2.class.isAssignableFrom(validator),
                "validator " + validator.getName() + " must implement ServiceConfigValidator");
    }
}
