// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler.schedule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import org.joda.time.DateTime;
import org.zennoren.scheduler.JobSchedule;

/** Runs a trigger once, at its start time. */
public class OnceJobSchedule implements JobSchedule {
    public static final String TYPE_NAME = "once";

    @JsonCreator
    public static OnceJobSchedule create() {
        return new OnceJobSchedule();
    }

    @Override
    @JsonProperty("type")
    public String type() {
        return TYPE_NAME;
    }

    @Override
    public Optional<DateTime> calculateNextTime(DateTime after) {
        return Optional.empty();
    }
}
