package org.zennoren.plugins.report.api;

import java.util.Optional;

import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Checks a report before it is stored: it needs a title, and an active delivery needs a receiver and at least one
 * schedule, each of which can be turned into a cron trigger.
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
        try {
            if (delivery.active()) {
                delivery.scheduling().forEach(scheduling ->
                        ReportSchedulingHandler.schedule(scheduling).calculateNextTime(DateTime.now(DateTimeZone.UTC)));
            }
        } catch (RuntimeException e) {
            return Optional.of(new ValidationError("The delivery cannot be scheduled: " + e.getMessage()));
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
