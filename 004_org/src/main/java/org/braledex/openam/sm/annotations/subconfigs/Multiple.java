package org.braledex.openam.sm.annotations.subconfigs;

import com.meltatra.sso.SSOException;
import com.sun.identity.sm.SMSException;

import java.util.Set;

/**
 * A collection of sub config instances, each under its id.
 *
 * @param <T> The sub config type.
 */
public interface Multiple<T> {

    /**
     * @return The instance with the id, or null.
     */
    T get(String id) throws SMSException, SSOException;

    void add(String id, T value) throws SMSException, SSOException;

    void update(String id, T value) throws SMSException, SSOException;

    void delete(String id) throws SMSException, SSOException;

    Set<String> idSet() throws SMSException, SSOException;
}
