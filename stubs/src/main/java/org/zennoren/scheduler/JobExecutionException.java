// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

/** A job failure that carries the update to apply to the trigger. */
public class JobExecutionException extends Exception {
    private final JobTriggerDto trigger;
    private final JobTriggerUpdate update;

    public JobExecutionException(String message, JobTriggerDto trigger, JobTriggerUpdate update) {
        super(message);
        this.trigger = trigger;
        this.update = update;
    }

    public JobTriggerDto getTrigger() {
        return trigger;
    }

    public JobTriggerUpdate getUpdate() {
        return update;
    }
}
