package org.braledex.openam.sm.annotations;

import com.google.inject.Injector;
import com.sun.identity.sm.ChoiceValues;
import com.sun.identity.sm.RequiredValueValidator;

import io.vavr.control.Either;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.MethodCall;

import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.SubConfig;
import org.braledex.openam.sm.annotations.adapters.TypeAdapter;
import org.braledex.openam.sm.annotations.adapters.TypeAdapterClass;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;
import org.braledex.openam.sm.annotations.validators.Validator;
import org.braledex.util.Reject;

/**
 * Create instances of {@link AnnotatedService}s from annotated interface types.
 */
@Singleton
public class AnnotatedServiceFactory {

    private final Validator validator;
    private final Set<TypeAdapter<?>> typeAdapters;
    private final Injector injector;

    /**
     * Constructs a factory for {@link AnnotatedService} instances.
     *
     * @param validator A validator to verify the interfaces on instantiation.
     * @param typeAdapters A set of type adapters against which to validate attribute methods on instantiation.
     * @param injector An injector to create type adapter instances with.
     */
    @Inject
    public AnnotatedServiceFactory(Validator validator, @Named("AllAdapters") Set<TypeAdapter<?>> typeAdapters,
            Injector injector) {
        this.validator = validator;
        this.typeAdapters = typeAdapters;
        this.injector = injector;
    }

    /**
     * Generate an {@link AnnotatedService} for the provided service interface.
     *
     * @param type The annotated core service type.
     * @param <T> The type that has an {@link AnnotatedService} generated.
     * @return A generated {@link AnnotatedService} for the provided type.
     * @throws IllegalArgumentException Thrown if the service is not annotated with {@link Config}.
     */
    public <T> AnnotatedService<T> create(Class<T> type) {
        // The @Config read from the type itself becomes the service configuration. A type without
        // it is rejected with IllegalArgumentException.
        Reject.ifTrue(type.getAnnotation(Config.class) == null,
                "Type '" + type.getName() + "' must be annotated with @Config");
        return createInternal(type, type.getAnnotation(Config.class));
    }

    /**
     * Generate an {@link AnnotatedService} for the provided sub config interface. The sub config must not itself
     * be annotated with {@link Config}.
     *
     * @param type The annotated core service type.
     * @param service The service configuration for the interface.
     * @param <T> The type that has an {@link AnnotatedService} generated.
     * @return A generated {@link AnnotatedService} for the provided type.
     * @throws IllegalArgumentException Thrown if the service is annotated with {@link Config}.
     */
    public <T> AnnotatedService<T> create(Class<T> type, Config service) {
        // Sub config types must not carry their own @Config. The caller passes in the enclosing
        // service's configuration instead.
        Reject.ifTrue(type.getAnnotation(Config.class) != null,
                "Type '" + type.getName() + "' must not be annotated with @Config");
        return createInternal(type, service);
    }

    /**
     * Any IllegalArgumentException raised by validation or attribute and sub config discovery is
     * rethrown with the type name prefixed. The original exception is kept as the cause.
     */
    private <T> AnnotatedService<T> createInternal(Class<T> type, Config service) {
        try {
            validator.validate(type, Either.right(service));
            return new AnnotatedService<>(type, service, getAttributes(type), getSubConfigs(type));
        } catch (IllegalArgumentException e) {
            // Add some more information to the exception for better debugging.
            throw new IllegalArgumentException(type.getName() + " is not a valid service interface: " + e.getMessage(),
                    e);
        }
    }

    /**
     * This recurses through newAnnotatedSubConfig into each sub config type, so the whole sub
     * config tree is built eagerly, depth first.
     */
    private <T> List<AnnotatedSubConfig> getSubConfigs(Class<T> type) {
        return Arrays.stream(type.getMethods())
                .filter(AnnotatedServiceMethodUtils::isSubConfig)
                .map(this::newAnnotatedSubConfig)
                .collect(Collectors.toList());
    }

    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    AnnotatedSubConfig newAnnotatedSubConfig(Method m) {
        Class<?> type = AnnotatedServiceMethodUtils.getSubConfigType(m);
        // Only a return type exactly equal to Multiple marks a collection. Any other sub config
        // return type is treated as a single sub config.
        boolean isCollection = m.getReturnType().equals(Multiple.class);
        return new AnnotatedSubConfig(m.getName(), type, m.getAnnotation(SubConfig.class), isCollection,
                getAttributes(type), getSubConfigs(type));
    }

    private List<AnnotatedAttribute> getAttributes(Class<?> type) {
        // As we're potentially using the default interface method to determine our default values we need
        // to create an instance of this new type so that the overridden methods can be detected correctly.
        // ByteBuddy is used to create this type.
        Object defaultInstance;
        try {
            // The generated subclass implements none of the abstract methods. Calling one throws
            // AbstractMethodError, which getDefaultValue turns into a descriptive error. Its
            // constructor only calls Object's no-arg constructor.
            defaultInstance = new ByteBuddy()
                    .subclass(type, ConstructorStrategy.Default.NO_CONSTRUCTORS)
                    .defineConstructor(Visibility.PUBLIC)
                    .intercept(MethodCall.invoke(Object.class.getConstructor()).onSuper())
                    .make()
                        .load(getClass().getClassLoader())
                        .getLoaded()
                        .getDeclaredConstructor()
                        .newInstance();

        } catch (ReflectiveOperationException roe) {
            throw new IllegalStateException(roe);
        }
        return Arrays.stream(type.getMethods())
                .filter(m -> m.getAnnotation(Attribute.class) != null)
                .map(m -> buildAttributeDetails(m, defaultInstance))
                .collect(Collectors.toList());
    }

    private AnnotatedAttribute buildAttributeDetails(Method method, Object defaultInstance) {
        final Type returnType = method.getGenericReturnType();
        final String attributeName = AnnotatedServiceMethodUtils.getAttributeName(method);
        final String resourceName = AnnotatedServiceMethodUtils.getResourceName(method);
        final String i18nKey = AnnotatedServiceMethodUtils.getAttributeI18nKey(method);
        // An adapter named through a meta-annotated annotation wins over the shared adapter set.
        // If neither yields an adapter, the attribute is rejected.
        final TypeAdapter<?> typeAdapter = getTypeAdapter(returnType, method.getAnnotations())
                .orElseThrow(() -> new IllegalArgumentException("@" + Attribute.class.getSimpleName() +
                        " cannot be applied to method '" + method.getName() + "' with return type " + returnType));
        // This must come after the adapter lookup, because the default value is converted to
        // strings by that adapter.
        final Set<String> defaultValues = getDefaultValue(defaultInstance, method, typeAdapter);

        // A set, so a validator listed twice, or also implied by requiredValue, is kept once.
        final Set<Class<?>> validators = new HashSet<>(Arrays.asList(method.getAnnotation(Attribute.class).validators()));
        if (method.getAnnotation(Attribute.class).requiredValue()) validators.add(RequiredValueValidator.class);

        Class<?> choiceValues = method.getAnnotation(Attribute.class).choiceValuesClass();
        // Void.class means no choice values. Anything else must be a concrete ChoiceValues
        // implementation, for example not an interface or abstract class.
        if (!(choiceValues.equals(Void.class)) && (!ChoiceValues.class.isAssignableFrom(choiceValues)
                || Modifier.isAbstract(choiceValues.getModifiers()))) {
            throw new IllegalArgumentException("@" + Attribute.class.getSimpleName() + " on " + method.getName() +
                    " has an invalid choiceValuesClass value - not a ChoiceValues implementation: " + choiceValues);
        }

        // A Void choiceValuesClass is stored as null.
        return new AnnotatedAttribute(returnType, method.getName(), attributeName, resourceName, i18nKey, typeAdapter,
                defaultValues, method.getAnnotation(Attribute.class).order(), validators, method.getAnnotations(),
                (choiceValues.equals(Void.class)) ? null : choiceValues,
                method.getAnnotation(Attribute.class).minLength());
    }

    private Set<String> getDefaultValue(Object defaultInstance, Method method, TypeAdapter<?> typeAdapter) {
        // Only default interface methods supply defaults. Abstract attribute methods get an empty
        // default set.
        if (!method.isDefault()) {
            return Collections.emptySet(); // no default value
        }
        try {
            method.setAccessible(true); // make possibly-private default method accessible for reflection
            // The default body runs on the generated instance, so it may call other default
            // methods but not abstract ones.
            Object defaultValue = method.invoke(defaultInstance);
            // A null default cannot be converted and is rejected rather than treated as an empty
            // default.
            if (defaultValue == null) {
                throw new IllegalArgumentException("Annotated method '" + method.getName() + "' must not return null");
            }
            Type returnType = method.getGenericReturnType();
            return typeAdapter.convertToStringsRaw(
                    returnType, defaultValue, getTypeAdapterAnnotation(method.getAnnotations()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // AbstractMethodError here means the default body called a method the generated class
            // leaves unimplemented.
            if (e.getTargetException() instanceof AbstractMethodError) {
                throw new IllegalArgumentException("Annotated method '" + method.getName()
                        + "' is not allowed to call a non-default method");
            }
            throw new IllegalArgumentException("Annotated method '" + method.getName() + "' threw an exception",
                    e.getTargetException());
        }
    }

    private Optional<? extends TypeAdapter<?>> getTypeAdapter(Type type, Annotation[] annotations) {
        // Only the first annotation meta-annotated with TypeAdapterClass is considered. Its
        // adapter class is instantiated by the injector on each lookup.
        Optional<? extends TypeAdapter<?>> typeAdaptersForAnnotations = getTypeAdapterAnnotation(annotations)
                .map(a -> a.annotationType().getAnnotation(TypeAdapterClass.class))
                .map(TypeAdapterClass::value)
                .map(injector::getInstance);

        if (typeAdaptersForAnnotations.isPresent()) {
            return typeAdaptersForAnnotations;
        } else {
            // Without such an annotation, the first applicable adapter in the set's iteration
            // order is used. This matters when several adapters accept the same type.
            return typeAdapters.stream()
                    .filter(p -> p.isApplicable(type))
                    .findFirst();
        }
    }

    private Optional<Annotation> getTypeAdapterAnnotation(Annotation[] annotations) {
        return Arrays.stream(annotations)
                .filter(a -> a.annotationType().isAnnotationPresent(TypeAdapterClass.class))
                .findFirst();
    }
}
