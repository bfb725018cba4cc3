// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

/** A job failure that carries the update to apply to the trigger. */
public class JobExecutionException extends Exception {
    private final JobTriggerUpdate update;

    public JobExecutionException(String message, JobTriggerDto trigger, JobTriggerUpdate update) {
        super(message);
        this.update = update;
    }

    public JobTriggerUpdate getUpdate() {
        return update;
    }
}
