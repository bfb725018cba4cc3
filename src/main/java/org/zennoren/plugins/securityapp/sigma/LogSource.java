/*
 * Holds a rule's logsource keys as an immutable value that Jackson builds through the Builder.
 * Each JSON key goes to the builder setter of the same name, and build() returns the value. A key
 * missing from the JSON leaves its accessor null.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * The logsource of a Sigma rule; every key is optional.
 */
@JsonDeserialize(builder = LogSource.Builder.class)
@AutoValue
public abstract class LogSource {
    @Nullable
    @JsonProperty("category")
    public abstract String category();

    @Nullable
    @JsonProperty("definition")
    public abstract String definition();

    @Nullable
    @JsonProperty("product")
    public abstract String product();

    @Nullable
    @JsonProperty("service")
    public abstract String service();

    @AutoValue.Builder
    public static abstract class Builder {
        /**
         * Jackson calls this to start deserializing, so every LogSource read from JSON begins with
         * no keys set.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_LogSource.Builder();
        }

        @JsonProperty("category")
        public abstract Builder category(String category);

        @JsonProperty("definition")
        public abstract Builder definition(String definition);

        @JsonProperty("product")
        public abstract Builder product(String product);

        @JsonProperty("service")
        public abstract Builder service(String service);

        public abstract LogSource build();
    }
}
