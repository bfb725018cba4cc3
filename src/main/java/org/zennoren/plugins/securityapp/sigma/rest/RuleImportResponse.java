/*
 * Result of a rule import: how many rules succeeded, how many failed, and the error messages.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * Annotated only for writing JSON. There is no creator or builder mapping, so instances come from
 * builder() in code.
 */
@AutoValue
public abstract class RuleImportResponse {
    @JsonProperty("success_count")
    public abstract int successCount();

    @JsonProperty("failure_count")
    public abstract int failureCount();

    @JsonProperty("errors")
    public abstract List<String> errors();

    public static Builder builder() {
        return new AutoValue_RuleImportResponse.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder successCount(int successCount);

        public abstract Builder failureCount(int failureCount);

        public abstract Builder errors(List<String> errors);

        public abstract RuleImportResponse build();
    }
}
