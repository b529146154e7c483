/*
 * Stand-in for the access-management server's service management (SMS): one configuration node
 * of a service, with its attributes and named sub-configurations, kept in memory.
 */
package com.sun.identity.sm;

import com.meltatra.sso.SSOException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A service configuration node.
 */
public class ServiceConfig {

    private final Map<String, ServiceConfig> subConfigs = new LinkedHashMap<>();
    private final String name;
    private Map<String, Set<String>> attributes;

    ServiceConfig(Map<String, Set<String>> attributes) {
        this(null, attributes);
    }

    public ServiceConfig(String name, Map<String, Set<String>> attributes) {
        this.name = name;
        this.attributes = copy(attributes);
    }

    public String getName() {
        return name;
    }

    public Set<String> getSubConfigNames() {
        return new LinkedHashSet<>(subConfigs.keySet());
    }

    public void removeSubConfig(String name) {
        subConfigs.remove(name);
    }

    /**
     * Returns the named sub-configuration, or null if there is none.
     */
    public ServiceConfig getSubConfig(String name) throws SSOException, SMSException {
        return subConfigs.get(name);
    }

    public void addSubConfig(String name, String subConfigId, int priority, Map<String, Set<String>> attrs)
            throws SSOException, SMSException {
        if (subConfigs.containsKey(name)) {
            throw new SMSException("Sub-configuration " + name + " already exists");
        }
        subConfigs.put(name, new ServiceConfig(name, attrs));
    }

    /**
     * Returns a copy of the attributes: changing it changes nothing until setAttributes.
     */
    public Map<String, Set<String>> getAttributes() {
        return copy(attributes);
    }

    public void setAttributes(Map<String, Set<String>> attrs) throws SSOException, SMSException {
        attributes = copy(attrs);
    }

    private static Map<String, Set<String>> copy(Map<String, Set<String>> attrs) {
        Map<String, Set<String>> copy = new HashMap<>();
        attrs.forEach((name, values) -> copy.put(name, new LinkedHashSet<>(values)));
        return copy;
    }
}
