// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.indexer.searches.timeranges;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

public class AbsoluteRange extends TimeRange {
    public static final String ABSOLUTE = "absolute";

    private final DateTime from;
    private final DateTime to;

    private AbsoluteRange(DateTime from, DateTime to) {
        this.from = from;
        this.to = to;
    }

    @JsonCreator
    public static AbsoluteRange create(@JsonProperty("from") DateTime from, @JsonProperty("to") DateTime to) {
        return new AbsoluteRange(from, to);
    }

    @Override
    public String type() {
        return ABSOLUTE;
    }

    @Override
    @JsonProperty("from")
    public DateTime getFrom() {
        return from;
    }

    @Override
    @JsonProperty("to")
    public DateTime getTo() {
        return to;
    }
}
