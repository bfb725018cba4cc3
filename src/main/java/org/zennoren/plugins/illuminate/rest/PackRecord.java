/*
 * Immutable value type whose implementing class and builder AutoValue generates. Callers get a
 * Builder from builder(), set every property and call build(); equals and hashCode then compare
 * all seven properties by value.
 */
package org.zennoren.plugins.illuminate.rest;

import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * A processing ("PROCESSING") or spotlight ("SPOTLIGHT") pack of a bundle version, as listed to users.
 */
@AutoValue
public abstract class PackRecord {
    public abstract String type();

    public abstract String packId();

    public abstract String title();

    public abstract String description();

    public abstract boolean enabled();

    public abstract boolean isCore();

    public abstract List<String> requirements();

    public static Builder builder() {
        return new AutoValue_PackRecord.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder type(String type);

        public abstract Builder packId(String packId);

        public abstract Builder title(String title);

        public abstract Builder description(String description);

        public abstract Builder enabled(boolean enabled);

        public abstract Builder isCore(boolean isCore);

        public abstract Builder requirements(List<String> requirements);

        public abstract PackRecord build();
    }
}
