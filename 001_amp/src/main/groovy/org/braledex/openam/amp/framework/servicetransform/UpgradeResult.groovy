/*
 * Carries the outcome of transforming one service instance: the replacement instance, or null when
 * the instance is removed, plus any secrets the transform introduced. Results are built only
 * through the static result factories or through merge. The merge method keeps the argument's
 * config and joins both secret lists into a new list, leaving both results unchanged.
 */
package org.braledex.openam.amp.framework.servicetransform

import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.secrets.Secret

/**
 * Domain object used for returning results from service transforms.
 */
public class UpgradeResult {

    final ServiceInstance config
    final List<Secret> secrets

    private UpgradeResult(ServiceInstance config, List<Secret> secrets) {
        this.config = config
        this.secrets = secrets
    }

    /**
     * Creates a new result containing the supplied instance and no secrets.
     *
     * @param serviceInstance the instance resulting from the upgrade
     * @return the upgrade result
     */
    public static UpgradeResult result(ServiceInstance serviceInstance) {
        // Supplies an empty list rather than null, so callers that append the secrets add nothing.
        return new UpgradeResult(serviceInstance, [])
    }

    /**
     * Creates a new result containing the supplied instance of service. Additional secrets
     * may also be supplied.
     *
     * @param serviceInstance the instance resulting from the upgrade
     * @param secrets the secrets resulting from the upgrade
     * @return the upgrade result
     */
    public static UpgradeResult result(ServiceInstance serviceInstance, List<Secret> secrets) {
        return new UpgradeResult(serviceInstance, secrets)
    }

    /**
     * Merges this result with the supplied result. The supplied result's config is used and
     * the secrets of both results are combined.
     *
     * @param result the result to merge with this
     * @return the merged upgrade result
     */
    public UpgradeResult merge(final UpgradeResult result) {
        // For example, if this result holds secrets [a] and the argument holds config c with
        // secrets [b], the merge gives config c with secrets [a, b]. This result's own config is
        // dropped.
        return new UpgradeResult(result.config, secrets + result.secrets)
    }

}
