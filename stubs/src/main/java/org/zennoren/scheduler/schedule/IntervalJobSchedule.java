// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler.schedule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.zennoren.scheduler.JobSchedule;

/** Runs a trigger again every interval. */
public class IntervalJobSchedule implements JobSchedule {
    public static final String TYPE_NAME = "interval";

    private final long interval;
    private final TimeUnit unit;

    @JsonCreator
    public static IntervalJobSchedule create(@JsonProperty("interval") long interval, @JsonProperty("unit") TimeUnit unit) {
        return new IntervalJobSchedule(interval, unit);
    }

    private IntervalJobSchedule(long interval, TimeUnit unit) {
        this.interval = interval;
        this.unit = unit;
    }

    @Override
    @JsonProperty("type")
    public String type() {
        return TYPE_NAME;
    }

    @JsonProperty("interval")
    public long interval() {
        return interval;
    }

    @JsonProperty("unit")
    public TimeUnit unit() {
        return unit;
    }

    @Override
    public Optional<DateTime> calculateNextTime(DateTime after) {
        return Optional.of(after.plus(unit.toMillis(interval)));
    }
}
