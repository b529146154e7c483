/*
 * Stand-in for the access-management server's annotation of a service configuration interface.
 * Called members only.
 */
package org.braledex.openam.annotations.sm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an interface as a service configuration. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Config {

    /** The validator of the whole configuration; Void for none. */
    Class<?> validator() default Void.class;

    /** Whether the configuration is global or one per realm. */
    Scope scope() default Scope.GLOBAL;

    /** Whether there are any number of named instances of the configuration. */
    boolean collection() default false;

    /** Whether the administrator's console leaves the configuration out. */
    boolean hiddenFromConfigUi() default false;

    /** The scopes of a configuration. */
    enum Scope { GLOBAL, REALM, REALM_AND_GLOBAL }
}
