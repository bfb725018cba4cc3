/*
 * Holds what a Sigma event definition needs to run, and maps to and from JSON under snake_case
 * names. Jackson builds it through the nested builder: create gives an empty builder, the
 * annotated setters fill it, and build returns the immutable value.
 */
package org.zennoren.plugins.securityapp.sigma.processor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Set;

import org.zennoren.events.processor.EventProcessorConfig;

/**
 * The event definition config of a Sigma rule: the rule, its streams and its two intervals.
 */
@JsonDeserialize(builder = SigmaEventProcessorConfig.Builder.class)
@AutoValue
public abstract class SigmaEventProcessorConfig implements EventProcessorConfig {
    /**
     * SigmaEventProcessorParameters.type() returns this same string, so the config and the run
     * parameters report one type.
     */
    public static final String TYPE_NAME = "sigma-v1";

    @Override
    public String type() {
        return TYPE_NAME;
    }

    /**
     * SigmaEventProcessor reads this on each run to load the rule.
     */
    @JsonProperty("sigma_rule_id")
    public abstract String sigmaRuleId();

    @JsonProperty("streams")
    public abstract Set<String> streams();

    @Override
    @JsonProperty("execute_every_ms")
    public abstract long executeEveryMs();

    @Override
    @JsonProperty("search_within_ms")
    public abstract long searchWithinMs();

    /**
     * No property is nullable, so build throws IllegalStateException unless all four setters were
     * called.
     */
    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_SigmaEventProcessorConfig.Builder();
        }

        @JsonProperty("sigma_rule_id")
        public abstract Builder sigmaRuleId(String sigmaRuleId);

        @JsonProperty("streams")
        public abstract Builder streams(Set<String> streams);

        @JsonProperty("execute_every_ms")
        public abstract Builder executeEveryMs(long executeEveryMs);

        @JsonProperty("search_within_ms")
        public abstract Builder searchWithinMs(long searchWithinMs);

        public abstract SigmaEventProcessorConfig build();
    }
}
