/*
 * Stand-in for the maker's monitoring API: a meter and its id. Called members only.
 */
package org.braledex.monitoring.api.instrument;

import java.util.Objects;

/** A named, tagged measure held by a {@link MeterRegistry}. */
public interface Meter {

    Id getId();

    /** The kinds of meter. */
    enum Type { COUNTER, GAUGE, TIMER, DISTRIBUTION_SUMMARY }

    /** A meter's identity: ids with the same name and tags are equal. */
    final class Id {
        private final String name;
        private final Tags tags;
        private final String baseUnit;
        private final String description;
        private final String hierarchicalName;
        private final Type type;

        public Id(String name, Tags tags, String baseUnit, String description, String hierarchicalName, Type type) {
            this.name = name;
            this.tags = tags;
            this.baseUnit = baseUnit;
            this.description = description;
            this.hierarchicalName = hierarchicalName;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public Tags getTags() {
            return tags;
        }

        public String getBaseUnit() {
            return baseUnit;
        }

        public String getDescription() {
            return description;
        }

        public String getHierarchicalName() {
            return hierarchicalName;
        }

        public Type getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Id && name.equals(((Id) o).name) && tags.equals(((Id) o).tags);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, tags);
        }

        @Override
        public String toString() {
            return "Id(" + name + ", " + tags + ")";
        }
    }
}
