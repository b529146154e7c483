package org.braledex.openam.sm.annotations;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds SMS config maps from annotated interfaces and their implementations.
 */
public class ConfigBuilder {

    /**
     * Top-level method to build an SMS config map from any annotated service instance.
     *
     * @param service The AnnotatedService instance that describes the instance.
     * @param instance The instance to build an SMS config from.
     * @param <T> The annotated config type.
     * @return A Map build from all the attributes of the annotated method.
     */
    public <T> Map<String, Set<String>> build(AnnotatedService<T> service, T instance) {
        // Delegates to the package-private overload, which is also used for sub configs, with the
        // arguments in the opposite order.
        return build(instance, service);
    }

    Map<String, Set<String>> build(Object instance, AnnotatedConfig service) {
        // Collectors.toMap throws IllegalStateException if two attributes share an attributeName.
        // It throws NullPointerException if an adapter returns null.
        return service.getAttributes()
                .stream()
                .collect(Collectors.toMap(
                        attr -> attr.attributeName, attr -> extractValues(service.getType(), attr, instance)));
    }

    private Set<String> extractValues(Class<?> type, AnnotatedAttribute attribute, Object instance) {
        try {
            // The method is resolved by name with no parameters on the annotated type on each
            // call. The instance must be of that type.
            Object value = type.getMethod(attribute.methodName).invoke(instance);
            return attribute.typeAdapter.convertToStringsRaw(
                    attribute.returnType, value, attribute.getTypeAdapterAnnotation());
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new IllegalStateException("Could not invoke method", e);
        }
    }
}
