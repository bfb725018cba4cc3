package org.zennoren.plugins.illuminate.status;

import com.google.auto.value.AutoValue;

/**
 * Whether a bundle is active, and whether content of the older Illuminate releases is installed.
 */
@AutoValue
public abstract class IlluminateStatus {
    public abstract boolean deprecatedIlluminateEnabled();

    public abstract boolean illuminateEnabled();

    public static Builder builder() {
        return new AutoValue_IlluminateStatus.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder deprecatedIlluminateEnabled(boolean deprecatedIlluminateEnabled);

        public abstract Builder illuminateEnabled(boolean illuminateEnabled);

        public abstract IlluminateStatus build();
    }
}
