package org.braledex.openam.sm.annotations.subconfigs;

import com.meltatra.sso.SSOException;
import com.sun.identity.sm.SMSException;

/**
 * A single sub config instance.
 *
 * @param <T> The sub config type.
 */
public interface Singleton<T> {

    T get() throws SMSException, SSOException;
}
