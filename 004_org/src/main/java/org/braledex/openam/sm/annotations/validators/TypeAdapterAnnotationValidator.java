/*
 * Checks each attribute method of an interface for annotations that name a type adapter through
 * the TypeAdapterClass meta-annotation. A method may carry at most one such annotation, and that
 * annotation's adapter, built by the Guice injector, must accept the method's generic return type.
 * The Config or SubConfig annotation passed in is not used.
 */
package org.braledex.openam.sm.annotations.validators;

import com.google.inject.Injector;

import io.vavr.control.Either;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.SubConfig;
import org.braledex.openam.sm.annotations.AnnotatedServiceMethodUtils;
import org.braledex.openam.sm.annotations.adapters.TypeAdapter;
import org.braledex.openam.sm.annotations.adapters.TypeAdapterClass;

/**
 * Ensures that {@link TypeAdapter} annotations act on compatible types.
 *
 */
@Singleton
public class TypeAdapterAnnotationValidator implements Validator {

    /**
     * Creates adapter instances at validation time from the class objects read off the
     * annotations.
     */
    private final Injector injector;

    /**
     * Constructs an instance of the TypeAdapterAnnotationValidator.
     *
     * @param injector the injector.
     */
    @Inject
    public TypeAdapterAnnotationValidator(Injector injector) {
        this.injector = injector;
    }

    @Override
    public void validate(Class<?> configInterface, Either<SubConfig, Config> ignored) {
        Arrays.stream(configInterface.getMethods())
                .filter(AnnotatedServiceMethodUtils::isAttribute)
                .forEach(this::validateTypeRestrictionOnAnnotationIsValidForType);
    }

    private void validateTypeRestrictionOnAnnotationIsValidForType(Method m) {
        List<Annotation> typeAdapterAnnotations = Arrays.stream(m.getAnnotations())
                .filter(a -> a.annotationType().isAnnotationPresent(TypeAdapterClass.class))
                .collect(Collectors.toList());

        if (typeAdapterAnnotations.size() > 1) {
            // The names are joined for the message, for example "A, B" for two such annotations.
            String annotationNames = typeAdapterAnnotations.stream().map(a -> a.annotationType().getSimpleName())
                    .collect(Collectors.joining(", "));
            throw new IllegalArgumentException("Method '" + m.getName() +
                            "' cannot be simultaneously annotated with " + annotationNames);
        }

        typeAdapterAnnotations.forEach(a -> validateTypeAdapterIsApplicableForReturnType(m, a));
    }

    private void validateTypeAdapterIsApplicableForReturnType(Method m, Annotation a) {
        Class<? extends TypeAdapter<?>> adapterClass = a.annotationType()
                .getAnnotation(TypeAdapterClass.class)
                .value();
        TypeAdapter<?> typeAdapter = injector.getInstance(adapterClass);
        // The generic return type is checked so adapters can see type arguments such as the String
        // in List<String>, while the error message shows only the raw return type.
        if (!typeAdapter.isApplicable(m.getGenericReturnType())) {
            throw new IllegalArgumentException("Method '" + m.getName() + "' is annotated with " +
                    a.annotationType().getSimpleName() + " which is incompatible with the return type " +
                    m.getReturnType());
        }
    }
}
