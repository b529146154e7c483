package org.braledex.openam.sm.annotations;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.reflect.TypeToken;
import com.meltatra.sso.SSOException;
import com.sun.identity.sm.SMSException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.FieldManifestation;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.FieldAccessor;
import net.bytebuddy.implementation.Implementation;
import net.bytebuddy.implementation.MethodCall;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.FieldValue;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.matcher.ElementMatchers;

import org.braledex.openam.annotations.sm.Id;
import org.braledex.openam.annotations.sm.SubConfig;
import org.braledex.openam.core.realms.Realm;

/**
 * Takes an {@link org.braledex.openam.annotations.sm.Config} annotation as well as an implementation
 * class and will build instances of it, provided SMS attributes to construct the values for the instance configs.
 * <p>
 * To achieve this we use ByteBuddy to create runtime classes that extend the Service implementation class.
 */
public class InstanceBuilder {

    /**
     * TypeToken keeps the generic parameters, so the generated fields are declared as Map<String,
     * Object> and Optional<Realm> rather than raw types.
     */
    private static final Type VALUES_TYPE = new TypeToken<Map<String, Object>>() { }.getType();
    private static final Type REALM_TYPE = new TypeToken<Optional<Realm>>() { }.getType();
    private static final String VALUES_FIELD_NAME = "values";
    private static final String ID_FIELD_NAME = "id";
    private static final String INSTANCE_BUILDER_FIELD_NAME = "instanceBuilder";
    private static final String SERVICE_CONFIG_FIELD_NAME = "serviceConfig";
    private static final String ANNOTATED_CONFIG_FIELD_NAME = "annotatedConfig";
    private static final String REALM_FIELD_NAME = "realm";


    /**
     * Guava weakKeys compares keys by identity. An equal but distinct AnnotatedConfig therefore
     * generates its own class. Up to 1000 classes are kept, and evicted ones are regenerated on
     * demand.
     */
    private final LoadingCache<AnnotatedConfig, Class<?>> classCache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .weakKeys()
            .build(CacheLoader.from(this::makeClass));

    /**
     * Creates an instance of an annotated config from the raw config. Practically, this will turn the provided
     * object into an instance that provides annotated methods with the provided config's values.
     *
     * @param realm The realm of the configuration.
     * @param service The type of the service might be being instantiated.
     * @param config A definition of the service's attributes - this helps given the instance a unique name.
     * @return An object instance that can be cast to the interface behind the provided annotated service.
     * @param <T> The type of interface behind the generated type. Usually the implementation type, often not the same
     *            as the type that defines annotations.
     * @throws SMSException If there was a problem accessing the realm.
     * @throws SSOException If there was a problem accessing the realm.
     */
    public <T> T buildInstance(Optional<Realm> realm, AnnotatedService<T> service, ServiceConfigSupplier config)
            throws SMSException, SSOException {
        // An unchecked cast. The generated class subclasses the service type, so the result is an
        // instance of T.
        return (T) buildInstance(service, realm, config);
    }

    Object buildInstance(AnnotatedConfig service, Optional<Realm> realm, ServiceConfigSupplier config)
            throws SMSException, SSOException {
        final Map<String, Object> methodValues;
        // Conversion failures surface as IllegalStateException naming the service. SMSException
        // and SSOException still propagate unchanged.
        try {
            methodValues = convertConfigToInstanceValues(realm, service, config);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Failed to load configuration for " + service.getName(), e);
        }

        try {
            // The argument types and order must match the withFieldFromConstructor calls in
            // makeClass. The config's name becomes the value returned by @Id methods.
            return classCache.get(service)
                    .getConstructor(Map.class, String.class, InstanceBuilder.class, ServiceConfigSupplier.class,
                            AnnotatedConfig.class, Optional.class)
                    .newInstance(methodValues, config.get().getName(), this, config, service, realm);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private Map<String, Object> convertConfigToInstanceValues(Optional<Realm> realm, AnnotatedConfig annotatedConfig,
            ServiceConfigSupplier config) throws SMSException, SSOException {
        final Map<String, Object> methodValues = new HashMap<>();
        final Map<String, Set<String>> attributes = config.get().getAttributes();
        for (AnnotatedAttribute attribute : annotatedConfig.getAttributes()) {
            Set<String> values = attributes.get(attribute.attributeName);
            // A missing attribute is converted from an empty set, so every attribute method still
            // gets an entry in the map.
            values = values == null ? Collections.emptySet() : values;
            methodValues.put(attribute.methodName, attribute.convertFromString(realm, values));
        }
        return methodValues;
    }

    private Class<?> makeClass(AnnotatedConfig service) {
        final ClassBuilder builder = new ClassBuilder(service.getType())
                // Add values and id to the class
                .withFieldFromConstructor(VALUES_FIELD_NAME, VALUES_TYPE)
                .withFieldFromConstructor(ID_FIELD_NAME, String.class)
                .withFieldFromConstructor(INSTANCE_BUILDER_FIELD_NAME, InstanceBuilder.class)
                .withFieldFromConstructor(SERVICE_CONFIG_FIELD_NAME, ServiceConfigSupplier.class)
                .withFieldFromConstructor(ANNOTATED_CONFIG_FIELD_NAME, AnnotatedConfig.class)
                .withFieldFromConstructor(REALM_FIELD_NAME, REALM_TYPE);

        // Add interceptors for each get method
        service.getAttributes().forEach(attribute -> builder.withMethod(attribute.methodName));
        service.getSubConfigs().forEach(subConfig -> builder.withMethod(subConfig.getMethodName()));
        Arrays.stream(service.getType().getMethods())
                .filter(m -> m.isAnnotationPresent(Id.class))
                .map(Method::getName)
                .forEach(builder::withMethod);

        // Build the object
        return builder.build().make().load(getClass().getClassLoader()).getLoaded();
    }

    private static final class ClassBuilder {
        private final List<Type> constructorParameters = new ArrayList<>();
        private DynamicType.Builder<?> typeBuilder;
        private Implementation constructorImplementation;
        /**
         * The index of the constructor argument that the next field takes.
         */
        private int fieldCount = 0;

        private ClassBuilder(Class<?> type) {
            this.typeBuilder = new ByteBuddy()
                    .subclass(type, ConstructorStrategy.Default.NO_CONSTRUCTORS);
            try {
                this.constructorImplementation = MethodCall.invoke(Object.class.getConstructor()).onSuper();
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException("Can't access Object default constructor. Is this Java?", e);
            }
        }

        /**
         * Adds a field from the constructor. Requires fields are added in the right order.
         */
        ClassBuilder withFieldFromConstructor(String name, Type type) {
            this.typeBuilder = typeBuilder.defineField(name, type, Visibility.PRIVATE, FieldManifestation.FINAL);
            this.constructorParameters.add(type);

            // Each new setter is placed ahead of the existing chain. Assignments therefore run
            // from the last field to the first, and the Object super() call ends the chain.
            Implementation.Composable setArgument = FieldAccessor.ofField(name).setsArgumentAt(fieldCount++);
            // Apply this after the previously defined constructor
            constructorImplementation = (constructorImplementation == null)
                    ? setArgument
                    : setArgument.andThen(constructorImplementation);
            return this;
        }

        ClassBuilder withMethod(String name) {
            // ElementMatchers.named matches every overload of that name.
            this.typeBuilder = typeBuilder.method(ElementMatchers.named(name))
                    .intercept(MethodDelegation.to(MethodInterceptor.class));
            return this;
        }

        DynamicType.Builder<?> build() {
            return typeBuilder.defineConstructor(Visibility.PUBLIC)
                    .withParameters(constructorParameters)
                    .intercept(constructorImplementation);
        }
    }

    /**
     * A static definition of the intercepted method. We use this class and the annotations to access fields.
     */
    public static final class MethodInterceptor {

        /**
         * This method is called when an intercepted attribute, sub config or id method is called.
         * Sub config methods get a sub config wrapper, id methods get the id, and attribute methods get the
         * value for that method from the values field.
         * <p>
         * @param method The method that was called. Obtained via reflection to fill in method variable.
         * @param values The values field. Derived from config by previous actions. Key is name of method to call.
         * @param id The id to return if the id is requested.
         * @param instanceBuilder The builder to allow us to build sub configs.
         * @param serviceConfig The config to allow us to build sub configs and collections.
         * @param annotatedConfig The annotated config as well as its sub configs.
         * @param realm The realm of the current method.
         * @return The value. We can't restrict the return type but we can be confident that the {@code ByteBuddy}
         *         helper code will perform casts to the right types for us.
         */
        @RuntimeType
        public static Object intercept(
                @Origin Method method, @FieldValue(VALUES_FIELD_NAME) Map<String, Object> values,
                @FieldValue(ID_FIELD_NAME) String id,
                @FieldValue(INSTANCE_BUILDER_FIELD_NAME) InstanceBuilder instanceBuilder,
                @FieldValue(SERVICE_CONFIG_FIELD_NAME) ServiceConfigSupplier serviceConfig,
                @FieldValue(ANNOTATED_CONFIG_FIELD_NAME) AnnotatedConfig annotatedConfig,
                @FieldValue(REALM_FIELD_NAME) Optional<Realm> realm) {
            // Sub config is checked before Id, so a method carrying both is treated as a sub
            // config. A fresh wrapper is returned on every call.
            if (method.isAnnotationPresent(SubConfig.class)) {
                AnnotatedSubConfig subConfig = annotatedConfig.getSubConfigs()
                        .stream()
                        .filter(sc -> sc.getMethodName().equals(method.getName()))
                        .findFirst()
                        .orElseThrow(() -> new IllegalStateException("Missing sub config for " + method.getName()));
                if (subConfig.isCollection()) {
                    return new MultipleSubConfig(instanceBuilder, subConfig, realm, serviceConfig);
                } else {
                    return new SingletonSubConfig(instanceBuilder, subConfig, realm, serviceConfig);
                }
            } else if (method.isAnnotationPresent(Id.class)) {
                return id;
            } else {
                // A name with no entry in the map returns null.
                return values.get(method.getName());
            }
        }
    }
}
