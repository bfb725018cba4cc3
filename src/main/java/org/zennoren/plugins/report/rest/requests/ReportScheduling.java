/*
 * Pairs a FrequencyTypes value with its frequency configuration for JSON under "frequency" and
 * "frequency_configuration". A missing configuration is replaced by an empty one, so readers of
 * frequencyConfiguration() get an object even when the JSON omits it.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One schedule of a report's delivery: how often, and at which time, weekday or day of month.
 */
public class ReportScheduling {
    private final FrequencyTypes frequency;
    private final ReportFrequencyConfiguration frequencyConfiguration;

    @JsonCreator
    public ReportScheduling(@JsonProperty("frequency") FrequencyTypes frequency,
                            @JsonProperty("frequency_configuration") ReportFrequencyConfiguration frequencyConfiguration) {
        this.frequency = frequency;
        // The replacement has every string null and an empty time range.
        this.frequencyConfiguration = frequencyConfiguration == null ? ReportFrequencyConfiguration.builder().build() : frequencyConfiguration;
    }

    @JsonProperty("frequency")
    public FrequencyTypes frequency() {
        return frequency;
    }

    @JsonProperty("frequency_configuration")
    public ReportFrequencyConfiguration frequencyConfiguration() {
        return frequencyConfiguration;
    }
}
