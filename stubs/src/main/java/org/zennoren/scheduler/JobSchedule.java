// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Optional;

import org.joda.time.DateTime;

/** When a trigger runs again; its "type" names the registered schedule. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
public interface JobSchedule {
    @JsonProperty("type")
    String type();

    /** The next run after the given time, or empty when the trigger is done. */
    Optional<DateTime> calculateNextTime(DateTime after);
}
