/*
 * Reads an error body and picks the most specific reason from it. getRootCauseReason() prefers the
 * first root cause and falls back to the top-level reason.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An OpenSearch error body: {"error": {"root_cause": [{"reason": ...}], "reason": ...}, "status": n}.
 */
public class ApiError {
    private final Error error;

    @JsonCreator
    public ApiError(@JsonProperty("error") Error error) {
        this.error = error;
    }

    /**
     * With root_cause [{"reason": "A"}, {"reason": "B"}] this returns "A"; with root_cause missing
     * or empty it returns the error's own reason. The error object itself must be present.
     */
    public String getRootCauseReason() {
        return error.rootCause == null || error.rootCause.isEmpty() ? error.reason() : error.rootCause.get(0).reason();
    }

    /**
     * The same type serves for the top-level error and for each root cause; a root cause has no
     * root_cause of its own, so its list stays null.
     */
    public static class Error {
        private final String reason;
        private final List<Error> rootCause;

        @JsonCreator
        public Error(@JsonProperty("reason") String reason, @JsonProperty("root_cause") List<Error> rootCause) {
            this.reason = reason;
            this.rootCause = rootCause;
        }

        public String reason() {
            return reason;
        }
    }
}
