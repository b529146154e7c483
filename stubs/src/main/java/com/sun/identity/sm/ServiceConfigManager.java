/*
 * Stand-in for the access-management server's service management (SMS): the configuration of a
 * service, kept in memory for the life of the process.
 */
package com.sun.identity.sm;

import com.meltatra.sso.SSOException;
import com.meltatra.sso.SSOToken;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and creates the global configuration of one service.
 */
public class ServiceConfigManager {

    private static final Map<String, ServiceConfig> GLOBAL_CONFIGS = new ConcurrentHashMap<>();

    private final String serviceName;

    public ServiceConfigManager(String serviceName, SSOToken token) throws SSOException, SMSException {
        if (token == null) {
            throw new SSOException("No session token");
        }
        this.serviceName = serviceName;
    }

    /**
     * Returns the global configuration of the service, or null if it has none.
     */
    public ServiceConfig getGlobalConfig(String instanceName) throws SSOException, SMSException {
        return GLOBAL_CONFIGS.get(serviceName);
    }

    /**
     * Creates (or replaces) the global configuration of the service.
     */
    public ServiceConfig createGlobalConfig(Map<String, Set<String>> attrs) throws SSOException, SMSException {
        ServiceConfig config = new ServiceConfig(attrs);
        GLOBAL_CONFIGS.put(serviceName, config);
        return config;
    }
}
