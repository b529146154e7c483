package org.braledex.openam.sm.annotations;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.SubConfig;

/**
 * Reads the annotated methods of configuration interfaces.
 */
public final class AnnotatedServiceMethodUtils {

    private AnnotatedServiceMethodUtils() {
    }

    public static boolean isAttribute(Method method) {
        return method.isAnnotationPresent(Attribute.class);
    }

    public static boolean isSubConfig(Method method) {
        return method.isAnnotationPresent(SubConfig.class);
    }

    /**
     * @return The type argument of the sub config method's return type, for example T of Multiple&lt;T&gt;.
     */
    public static Class<?> getSubConfigType(Method method) {
        return (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
    }

    /**
     * @return The attribute name: the method name.
     */
    public static String getAttributeName(Method method) {
        return method.getName();
    }

    /**
     * @return The name of the attribute in REST resources: the method name.
     */
    public static String getResourceName(Method method) {
        return method.getName();
    }

    /**
     * @return The key of the attribute's label in the service's resource bundle: "a" and the order.
     */
    public static String getAttributeI18nKey(Method method) {
        return "a" + method.getAnnotation(Attribute.class).order();
    }
}
