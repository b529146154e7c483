package org.braledex.openam.sm.annotations.validators;

import io.vavr.control.Either;

import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.SubConfig;

/**
 * Checks an annotated configuration interface.
 */
public interface Validator {

    /**
     * @param configInterface The interface.
     * @param configAnnotation The annotation of a sub config (left) or of a service (right).
     * @throws IllegalArgumentException If the interface is not valid.
     */
    void validate(Class<?> configInterface, Either<SubConfig, Config> configAnnotation);
}
