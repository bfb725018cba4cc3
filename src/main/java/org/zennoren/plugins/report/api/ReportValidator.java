package org.zennoren.plugins.report.api;

import java.util.Optional;

import org.zennoren.plugins.report.rest.requests.ReportDelivery;

/**
 * Checks a report before it is stored: it needs a title, and an active delivery needs a schedule and a receiver.
 */
public class ReportValidator {
    public Optional<ValidationError> validate(ReportConfiguration report) {
        if (report.title().isBlank()) {
            return Optional.of(new ValidationError("A report needs a title."));
        }
        final ReportDelivery delivery = report.delivery();
        if (delivery.active() && delivery.scheduling().isEmpty()) {
            return Optional.of(new ValidationError("An active delivery needs at least one schedule."));
        }
        if (delivery.active() && delivery.userReceivers().isEmpty() && delivery.emailReceivers().isEmpty()) {
            return Optional.of(new ValidationError("An active delivery needs at least one receiver."));
        }
        return Optional.empty();
    }

    public static class ValidationError {
        private final String message;

        ValidationError(String message) {
            this.message = message;
        }

        public String message() {
            return message;
        }
    }
}
