// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** What a job sees of the run it is in. */
public class JobExecutionContext {
    private final JobTriggerDto trigger;
    private final JobDefinitionDto definition;
    private final AtomicBoolean cancelled;
    private final AtomicInteger progress = new AtomicInteger();

    public JobExecutionContext(JobTriggerDto trigger, JobDefinitionDto definition, AtomicBoolean cancelled) {
        this.trigger = trigger;
        this.definition = definition;
        this.cancelled = cancelled;
    }

    public JobTriggerDto trigger() {
        return trigger;
    }

    public JobDefinitionDto definition() {
        return definition;
    }

    public JobTriggerUpdates jobTriggerUpdates() {
        return new JobTriggerUpdates(trigger);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void updateProgress(int percent) {
        progress.set(percent);
    }

    public int progress() {
        return progress.get();
    }
}
