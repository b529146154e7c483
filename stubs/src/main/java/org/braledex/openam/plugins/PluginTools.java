/*
 * Stand-in for the access-management server's plugin tools: keeps the node classes plugins install
 * and register, in memory (the server's node registry). Called members only.
 */
package org.braledex.openam.plugins;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Singleton;

/** Installs and registers the parts of plugins. */
@Singleton
public class PluginTools {

    private final Set<Class<?>> installedNodes = new LinkedHashSet<>();
    private final Set<Class<?>> registeredNodes = new LinkedHashSet<>();
    private final Set<Class<?>> startedServices = new LinkedHashSet<>();

    public void installAuthNode(Class<?> node) throws PluginException {
        installedNodes.add(node);
    }

    public void registerAuthNode(Class<?> node) throws PluginException {
        registeredNodes.add(node);
    }

    public void installService(Class<?> service) throws PluginException {
    }

    public void startService(Class<?> service) throws PluginException {
        startedServices.add(service);
    }

    public void installSecretsStoreType(Class<?> storeType) throws PluginException {
    }

    public void startSecretsStoreType(Class<?> storeType) throws PluginException {
        startedServices.add(storeType);
    }

    /** The path under the server's installation folder (system property am.installation.dir, else the working folder). */
    public Path resolveInstallationPath(String path) {
        return Paths.get(System.getProperty("am.installation.dir", ".")).resolve(path);
    }

    /** The annotated service configurations that are started. */
    public Set<Class<?>> getStartedServices() {
        return startedServices;
    }

    /** The node classes that are registered, the ones the server's trees can use. */
    public Set<Class<?>> getRegisteredNodes() {
        return registeredNodes;
    }
}
