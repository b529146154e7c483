/*
 * Holds what was read from one annotated attribute method: its return type, names, label key,
 * default values, order, validators, annotations and type adapter. convertFromString turns stored
 * string values into the method's return type. It does this by handing the values, the realm and
 * any adapter-choosing annotation to the attribute's type adapter.
 */
package org.braledex.openam.sm.annotations;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.annotations.adapters.TypeAdapter;
import org.braledex.openam.sm.annotations.adapters.TypeAdapterClass;

/**
 * An attribute read from a method annotated with {@link org.braledex.openam.annotations.sm.Attribute}.
 */
public final class AnnotatedAttribute {
    /**
     * A Type rather than a Class, so generic return types such as List<String> keep their type
     * arguments for the adapter.
     */
    public final Type returnType;
    public final String methodName;
    public final String attributeName;
    public final String resourceName;
    public final String i18nKey;
    public final TypeAdapter<?> typeAdapter;
    public final Set<String> defaultValues;
    public final int order;
    public final Set<Class<?>> validators;
    /**
     * All annotations of the method, which getTypeAdapterAnnotation searches.
     */
    public final Annotation[] annotations;
    public final Class<?> choiceValuesClass;
    public final int minLength;

    AnnotatedAttribute(Type returnType, String methodName, String attributeName, String resourceName,
            String i18nKey, TypeAdapter<?> typeAdapter, Set<String> defaultValues, int order,
            Set<Class<?>> validators, Annotation[] annotations, Class<?> choiceValuesClass, int minLength) {
        this.returnType = returnType;
        this.methodName = methodName;
        this.attributeName = attributeName;
        this.resourceName = resourceName;
        this.i18nKey = i18nKey;
        this.typeAdapter = typeAdapter;
        this.defaultValues = defaultValues;
        this.order = order;
        this.validators = validators;
        this.annotations = annotations;
        this.choiceValuesClass = choiceValuesClass;
        this.minLength = minLength;
    }

    /**
     * @return The method's annotation that names a type adapter with {@link TypeAdapterClass}, if any.
     */
    Optional<Annotation> getTypeAdapterAnnotation() {
        // Checks meta-annotations: an annotation counts when its own type carries
        // TypeAdapterClass, as Password does. When several annotations qualify, the first in array
        // order wins.
        return Arrays.stream(annotations)
                .filter(a -> a.annotationType().isAnnotationPresent(TypeAdapterClass.class))
                .findFirst();
    }

    /**
     * Converts the stored values to the method's return type with the attribute's type adapter.
     */
    Object convertFromString(Optional<Realm> realm, Set<String> values) {
        // The adapter-choosing annotation is passed so the adapter can read its settings; it is
        // empty when the method has none.
        return typeAdapter.convertFromStrings(returnType, realm, values, getTypeAdapterAnnotation());
    }
}
