/*
 * Rewrites a list-valued attribute, found through a data pointer in a service configuration, by
 * dropping entries that start with any registered removal key and replacing the value of matching
 * "key=value" entries. Builder calls register removals and replacements first. Then apply filters
 * the list, maps each surviving entry through process, and writes the new list back into the
 * pointed map.
 */
package org.braledex.openam.amp.dsl.servicetransforms

import java.util.function.Predicate
import java.util.stream.Collectors

import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

class WithinSetTransform extends PointedServiceTransform {

    private final String attributeName
    private final Map<String, ReplaceValueOfKeyBuilder> modifications = new HashMap<>()
    private final List<String> removals = new ArrayList<>()

    WithinSetTransform(String attributeName) {
        this.attributeName = attributeName
    }

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        Map newData = config.data
        // If the pointer or the attribute finds nothing, the configuration is returned with its
        // data unchanged.
        Map pointedData = dataPointer.getPointer(newData)
        if (pointedData != null) {
            def list = pointedData.get(attributeName)
            if (list != null) {
                // Drop entries starting with a removed key, then apply replacements to the rest
                List values = list.stream()
                        .filter({ value -> removals.stream().noneMatch(value.&startsWith) })
                        .map({ value -> process(value) })
                        .collect(Collectors.toList())
                // pointedData sits inside newData, so this in-place put is what carries the change
                // into the result.
                pointedData.put(attributeName, values)
            }
        }
        return UpgradeResult.result(config.withData(newData, config.metaData))
    }

    private def process(def value) {
        // Entries that are not strings pass through untouched.
        if (!(value instanceof String)) {
            return value
        }
        String entry = value
        // Find a "key=value" entry whose value matches the replacement's condition
        Optional foundKey = modifications.keySet().stream()
                .filter({ key -> entry.startsWith(key + '=') &&
                     modifications.get(key).condition.test(entry.replaceFirst(key + '=', ''))})
                .findAny()
        // For example, key "mode" with value "b" turns "mode=a" into "mode=b" when the condition
        // accepts "a". If several keys match, findAny may pick any one of them.
        return foundKey.map( { k ->
            k + '=' + modifications.get(k).value
        }).orElse(value)
    }

    WithinSetTransform removeEntryWithKey(String keyName) {
        removals.add(keyName)
        return this
    }

    ReplaceValueOfKeyBuilder replaceValueOfKey(String keyName) {
        return new ReplaceValueOfKeyBuilder(this, keyName)
    }

    static class ReplaceValueOfKeyBuilder {
        private final WithinSetTransform transform
        private final String key
        /**
         * By default, any existing value is replaced.
         */
        private Predicate<String> condition = ({true})
        private String value

        private ReplaceValueOfKeyBuilder(WithinSetTransform transform, String key) {
            this.transform = transform
            this.key = key
        }

        ReplaceValueOfKeyBuilder where(Predicate<String> condition) {
            this.condition = condition
            return this
        }

        WithinSetTransform with(String value) {
            this.value = value
            // A replacement takes effect only once with is called. Registering the same key again
            // overwrites the earlier builder.
            transform.modifications.put(key, this)
            return transform
        }
    }
}
