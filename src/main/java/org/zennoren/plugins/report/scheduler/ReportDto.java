/*
 * Carries a report id and its time range settings to and from JSON. Jackson builds it through the
 * static create factory from the properties id, timerange_override_enabled, timerange_override and
 * frequency. The accessors write those same property names back.
 */
package org.zennoren.plugins.report.scheduler;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import org.zennoren.plugins.report.rest.requests.FrequencyTypes;
import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/**
 * The report a trigger runs, and the time range of the run: none, so each widget keeps its own, unless the override
 * is enabled; then the given range, else the last period of the frequency.
 */
public class ReportDto {
    private final String id;
    /**
     * A primitive, so it is never null, unlike the override and the frequency, which may be
     * absent.
     */
    private final boolean timerangeOverrideEnabled;
    private final TimeRange timerangeOverride;
    private final FrequencyTypes frequency;

    /**
     * Private, so instances come only from create.
     */
    private ReportDto(String id, boolean timerangeOverrideEnabled, TimeRange timerangeOverride, FrequencyTypes frequency) {
        this.id = id;
        this.timerangeOverrideEnabled = timerangeOverrideEnabled;
        this.timerangeOverride = timerangeOverride;
        this.frequency = frequency;
    }

    @JsonCreator
    public static ReportDto create(@JsonProperty("id") String id,
                                   @JsonProperty("timerange_override_enabled") boolean timerangeOverrideEnabled,
                                   @JsonProperty("timerange_override") TimeRange timerangeOverride,
                                   @JsonProperty("frequency") FrequencyTypes frequency) {
        return new ReportDto(id, timerangeOverrideEnabled, timerangeOverride, frequency);
    }

    @JsonProperty("id")
    public String id() {
        return id;
    }

    @JsonProperty("timerange_override_enabled")
    public boolean timerangeOverrideEnabled() {
        return timerangeOverrideEnabled;
    }

    @JsonProperty("timerange_override")
    public Optional<TimeRange> timerangeOverride() {
        return Optional.ofNullable(timerangeOverride);
    }

    @JsonProperty("frequency")
    public Optional<FrequencyTypes> frequency() {
        return Optional.ofNullable(frequency);
    }
}
