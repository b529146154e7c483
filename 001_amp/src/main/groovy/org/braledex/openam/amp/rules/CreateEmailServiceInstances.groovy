/*
 * Adds one realm-level service instance per realm-scoped mail service instance, leaving every
 * existing instance in place. A subclass sets the matching entity type and id and the new
 * instance's settings in initializeForUpgradeType, and builds each new instance in
 * createRealmServiceInstance. apply copies the config list and runs that initializer before
 * matching, because the matcher reads the fields it sets. It then selects matching instances that
 * have no "transportType" field and appends one created instance for each, passing along a base DN
 * cut from the source instance's uid metadata.
 */
package org.braledex.openam.amp.rules

import java.util.stream.Collectors

import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.servicetransform.ServiceMatcher

/**
 * A base rule for creating email service instances.
 */
abstract class CreateEmailServiceInstances implements ConfigTransform {
    /**
     * Text after the last occurrence of this marker in a uid becomes the base DN; for example,
     * "ou=x,ou=services,dc=a" gives "dc=a".
     */
    public static final String SERVICES_RDN = "ou=services,"

    /**
     * Set by the subclass initializer; the fields below are read only by subclasses or the
     * matcher.
     */
    String currentEntityType
    String newEntityType
    String currentEntityId
    ArrayList<String> subSchemaPath
    String instanceId
    String instanceName
    String typeId
    boolean isCollection

    /**
     * Initializes the variables for creating email service instances for the given upgrade
     * type.
     *
     * @return true as the initialization has been done
     */
    protected abstract def initializeForUpgradeType()

    /**
     * Creates a realm email instance from the given data on the provided realm.
     *
     * @param realm The realm of a mail services in the configuration data. May be
     *              {@link Optional}{@code .empty()} if the services does not belong on a realm.
     * @param data The data of the realm specific mail service.
     * @param baseDn The base DN taken from the uid of the mail service, or null if it has none.
     * @return RealmServiceInstance the new realm service instance
     */
    protected abstract ServiceInstance createRealmServiceInstance(Optional<String> realm, Map<String, Object> data,
                                                                   String baseDn)

    @Override
    ConfigState apply(ConfigState configState) {
        // A copy, so adding new instances never alters the list held by the incoming state.
        List<ServiceInstance> upgradedConfigs = new ArrayList<>(configState.config)
        // Must run before matching, since the matcher compares keys against currentEntityType and
        // currentEntityId.
        initializeForUpgradeType()

        // get the mail servers
        ServiceMatcher mailServersMatcher = new ServiceMatcher() {

            @Override
            boolean matches(ServiceInstanceKey key) {
                // only the realm and branch email servers not the global one
                return key.realm.isPresent() && key.entityType == currentEntityType && key.entityId == currentEntityId
            }
        }

        // Collected into a separate list first, so adding to upgradedConfigs inside the loop does
        // not disturb the iteration.
        List<ServiceInstance> mailServers = upgradedConfigs.stream()
                .filter{c-> mailServersMatcher.matches(c.key) && !c.data.containsKey("transportType")}
                .collect(Collectors.toList())

        // if there are no mail servers do not create any realm ones
        if (mailServers.isEmpty()) {
            // With no matches, the original state object is returned untouched.
            return configState
        }

        // now do the creations
        for (ServiceInstance mailServer : mailServers) {
            String baseDn = getBaseDn(mailServer)

            upgradedConfigs.add(createRealmServiceInstance(mailServer.getKey().realm, mailServer.getData(), baseDn))
        }

        // Removed config and secrets pass through unchanged; only the instance list grows.
        return new ConfigState(upgradedConfigs, configState.removedConfig, configState.secrets)
    }

    private static String getBaseDn(final ServiceInstance mailServer) {
        // A missing uid counts as empty, which has no marker and so yields a null base DN.
        String uid = mailServer.getMetaData().get("uid", "")
        int baseDnIndex = uid.lastIndexOf(SERVICES_RDN)
        return baseDnIndex != -1 ? uid.substring(baseDnIndex + SERVICES_RDN.length()) : null
    }
}
