package org.braledex.openam.amp.io

import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ServiceInstance

/**
 * Reads and writes config data.
 *
 */
public interface ConfigIO {
    /**
     * Read a set of {@link ServiceInstance}s.
     *
     * @return The set of ServiceInstances.
     */
    List<ServiceInstance> readData()

    /**
     * Persist the provided set of {@link ServiceInstance}s.
     *
     * @param state The {@link ConfigState} containing the data to persist.
     */
    void writeData(ConfigState state)
}
