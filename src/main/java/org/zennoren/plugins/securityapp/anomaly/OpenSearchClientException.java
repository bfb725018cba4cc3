package org.zennoren.plugins.securityapp.anomaly;

import java.util.Optional;

import org.zennoren.plugins.securityapp.anomaly.model.ApiError;

/**
 * A call to the OpenSearch anomaly detection API failed; the error body is kept when one was read.
 */
public class OpenSearchClientException extends RuntimeException {
    private final ApiError apiError;

    public OpenSearchClientException(String message, ApiError apiError, Throwable cause) {
        super(message, cause);
        this.apiError = apiError;
    }

    public Optional<ApiError> getApiError() {
        return Optional.ofNullable(apiError);
    }
}
