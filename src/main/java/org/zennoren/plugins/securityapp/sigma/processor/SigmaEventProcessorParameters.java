/*
 * Carries the time range of one run, its only field; SigmaEventProcessor casts its parameters to
 * this type to read it.
 */
package org.zennoren.plugins.securityapp.sigma.processor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;
import org.zennoren.events.processor.EventProcessorParameters;

/**
 * The time range that one run of a Sigma rule searches.
 */
public class SigmaEventProcessorParameters implements EventProcessorParameters {
    private final TimeRange timerange;

    @JsonCreator
    public SigmaEventProcessorParameters(@JsonProperty("timerange") TimeRange timerange) {
        // Stored as given, so a JSON body without timerange leaves it null.
        this.timerange = timerange;
    }

    @Override
    public String type() {
        // Uses the same type string as SigmaEventProcessorConfig, which ties these parameters to
        // that config.
        return SigmaEventProcessorConfig.TYPE_NAME;
    }

    @JsonProperty("timerange")
    public TimeRange timerange() {
        return timerange;
    }
}
