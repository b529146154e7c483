/*
 * Renames keys of "key=value" strings in the "serverconfig" list found at the data pointer, then
 * returns the updated configuration as an upgrade result. Rename rules are registered beforehand
 * through updateKey(old).with(new), which fills a map that apply reads. The list is rebuilt as an
 * insertion-ordered set, so duplicate entries collapse.
 */
package org.braledex.openam.amp.dsl.servicetransforms

import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

/**
 * Renames keys of the "key=value" entries held in the server configuration defaults.
 */
class UpdateServerDefaultKeyTransform extends PointedServiceTransform {

    private static final String SERVER_CONFIG = "serverconfig"
    /**
     * Maps each old key to its new key; registering the same old key twice keeps the last new key.
     */
    private final Map<String, String> keyUpdates = new HashMap<String, String>()

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        Map newData = config.data
        Map pointedData = dataPointer.getPointer(newData)
        if (pointedData != null) {
            Object list = pointedData.get(SERVER_CONFIG)
            // Without a "serverconfig" entry the data passes through unchanged.
            if (list != null) {
                Set updated = updateKeys(list as List)
                // The list is replaced by a LinkedHashSet, keeping order but dropping repeats.
                pointedData.put(SERVER_CONFIG, updated)
            }
        }
        return UpgradeResult.result(config.withData(newData, config.metaData))
    }

    /**
     * Replaces the key of each "key=value" string whose key has a registered update, keeping the value.
     */
    private Set updateKeys(List values) {
        Set updated = new LinkedHashSet()
        Set keys = keyUpdates.keySet()
        for (Object item : values) {
            if (item instanceof String) {
                boolean replaced = false
                for (String key : keys) {
                    // The "=" suffix stops "ab=1" matching key "a"; with {a: b}, "a=1" becomes "b"
                    // plus "=1", giving "b=1".
                    if (item.startsWith(key + "=")) {
                        updated.add(keyUpdates.get(key) + item.substring(item.indexOf("=")))
                        replaced = true
                    }
                }
                if (!replaced) {
                    updated.add(item)
                }
            } else {
                // Non-string entries are kept as they are.
                updated.add(item)
            }
        }
        return updated
    }

    UpdateKeyBuilder updateKey(String key) {
        return new UpdateKeyBuilder(this, key)
    }

    static class UpdateKeyBuilder {

        private final UpdateServerDefaultKeyTransform transform
        private final String key

        private UpdateKeyBuilder(UpdateServerDefaultKeyTransform transform, String key) {
            this.transform = transform
            this.key = key
        }

        /**
         * Returns the transform so further updateKey calls can be chained.
         */
        UpdateServerDefaultKeyTransform with(String newKey) {
            transform.keyUpdates.put(key, newKey)
            return transform
        }

    }

}
