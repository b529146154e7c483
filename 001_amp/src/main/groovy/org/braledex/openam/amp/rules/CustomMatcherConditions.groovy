/*
 * Builds service-instance conditions that flag configuration values lacking an approved
 * hash-algorithm prefix. Callers start with key(name) and call isNotSecure() on the result to get
 * a condition that reads that key from the data a DataPointer selects, applying when checkSecure
 * rejects the value.
 */
package org.braledex.openam.amp.rules

import org.braledex.openam.amp.dsl.conditions.PointedServiceInstanceCondition
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider

/**
 * This class is the main entry point into the hashing condition
 */
class CustomMatcherConditions {

    static CustomMatcherConditions.CustomCondition key(final String key) {
        // Groovy's map-style constructor sets the private key field, which each condition from
        // isNotSecure later reads.
        return new CustomCondition(key : key)
    }

    public static class CustomCondition   {

        private String key

        PointedServiceInstanceCondition isNotSecure() {
            return new PointedServiceInstanceCondition() {
                @Override
                protected boolean applies(final DataPointer pointer, final ServiceInstance config,
                        final ConfigProvider provider) {
                    def value = pointer.getPointer(config.getData())?.get(key)
                    return !(checkSecure(value))
                }
            }
        }

    }

    // True only when the value is prefixed with a strong algorithm, e.g. "{SHA-256}..."
    private static boolean checkSecure(String value) {
        if (value?.startsWith('{') && value.contains('}')) {
            int algorithmCloseBracket = value.indexOf('}')
            // For "{SHA-512}abc" the close brace is at index 8, so substring(1, 8) yields
            // "SHA-512" and the method returns true.
            String algorithmName = value.substring(1, algorithmCloseBracket)
            switch (algorithmName) {
                case "SHA-256":
                case "SHA-512":
                case "SCRYPT":
                    return true
                case "SHA_1":
                default:
                    return false
            }
        }
        return false
    }


}
