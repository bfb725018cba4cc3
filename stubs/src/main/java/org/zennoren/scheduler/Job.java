// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

/** A job of a registered type; the scheduler builds it from its definition and runs it for each due trigger. */
public interface Job {
    JobTriggerUpdate execute(JobExecutionContext ctx) throws JobExecutionException;

    interface Factory<TYPE extends Job> {
        TYPE create(JobDefinitionDto jobDefinition);
    }
}
