// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/** Builds the usual updates for the trigger being run. */
public class JobTriggerUpdates {
    private final JobTriggerDto trigger;

    public JobTriggerUpdates(JobTriggerDto trigger) {
        this.trigger = trigger;
    }

    /** The next time of the trigger's schedule; none (the trigger completes) when the schedule has ended. */
    public JobTriggerUpdate scheduleNextExecution() {
        return trigger.schedule().calculateNextTime(DateTime.now(DateTimeZone.UTC))
                .map(JobTriggerUpdate::withNextTime)
                .orElseGet(JobTriggerUpdate::withoutNextTime);
    }

    public JobTriggerUpdate retryIn(long duration, TimeUnit unit) {
        return JobTriggerUpdate.withNextTime(DateTime.now(DateTimeZone.UTC).plus(unit.toMillis(duration)));
    }
}
