package org.braledex.openam.sm.annotations;

import com.meltatra.sso.SSOException;
import com.sun.identity.sm.SMSException;
import com.sun.identity.sm.ServiceConfig;

/**
 * Supplies the stored configuration that an instance reads.
 */
@FunctionalInterface
public interface ServiceConfigSupplier {

    ServiceConfig get() throws SMSException, SSOException;
}
