/*
 * Stand-in for the access-management server's data layer API: the Guice binding annotation that
 * picks the connection factory of a connection type.
 */
package org.braledex.openam.sm.datalayer.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Marks a data layer object of the given connection type for injection.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface DataLayer {

    ConnectionType value();
}
