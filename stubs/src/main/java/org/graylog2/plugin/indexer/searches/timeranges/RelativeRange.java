// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.indexer.searches.timeranges;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/** The last "range" seconds before now. */
public class RelativeRange extends TimeRange {
    public static final String RELATIVE = "relative";

    private final int range;

    private RelativeRange(int range) {
        this.range = range;
    }

    @JsonCreator
    public static RelativeRange create(@JsonProperty("range") int range) {
        return new RelativeRange(range);
    }

    @Override
    public String type() {
        return RELATIVE;
    }

    @JsonProperty("range")
    public int range() {
        return range;
    }

    @Override
    @JsonIgnore
    public DateTime getFrom() {
        return getTo().minusSeconds(range);
    }

    @Override
    @JsonIgnore
    public DateTime getTo() {
        return DateTime.now(DateTimeZone.UTC);
    }
}
