// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.events.processor;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.graylog2.plugin.database.users.User;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.schedule.IntervalJobSchedule;

/** Stores event definitions; a scheduled definition has a scheduler job and a trigger that runs it. */
public class EventDefinitionHandler {
    private final DBEventDefinitionService eventDefinitions;
    private final DBJobDefinitionService jobDefinitions;
    private final DBJobTriggerService triggers;

    @Inject
    public EventDefinitionHandler(DBEventDefinitionService eventDefinitions,
                                  DBJobDefinitionService jobDefinitions,
                                  DBJobTriggerService triggers) {
        this.eventDefinitions = eventDefinitions;
        this.jobDefinitions = jobDefinitions;
        this.triggers = triggers;
    }

    public EventDefinitionDto create(EventDefinitionDto eventDefinition, Optional<User> user) {
        final EventDefinitionDto saved = createWithoutSchedule(eventDefinition, user);
        schedule(saved.id());
        return saved;
    }

    public EventDefinitionDto createWithoutSchedule(EventDefinitionDto eventDefinition, Optional<User> user) {
        return eventDefinitions.save(eventDefinition);
    }

    /** Saves the definition, then schedules it anew or leaves it unscheduled. */
    public EventDefinitionDto update(EventDefinitionDto eventDefinition, boolean schedule) {
        final EventDefinitionDto saved = eventDefinitions.save(eventDefinition);
        unschedule(saved.id());
        if (schedule) {
            schedule(saved.id());
        }
        return saved;
    }

    /** Adds a job for the definition and a trigger that runs it now and then every executeEveryMs. */
    public void schedule(String id) {
        final EventDefinitionDto eventDefinition = eventDefinitions.get(id)
                .orElseThrow(() -> new IllegalArgumentException("No event definition <" + id + ">"));
        final JobDefinitionDto job = jobDefinitions.save(JobDefinitionDto.builder()
                .title(eventDefinition.title())
                .config(new EventProcessorJob.Config(id))
                .build());
        triggers.create(JobTriggerDto.builder()
                .jobDefinitionId(job.id())
                .schedule(IntervalJobSchedule.create(eventDefinition.config().executeEveryMs(), TimeUnit.MILLISECONDS))
                .build());
    }

    public void unschedule(String id) {
        jobDefinitions.getByConfigField(EventProcessorJob.Config.FIELD_EVENT_DEFINITION_ID, id).ifPresent(job -> {
            triggers.deleteForJob(job.id());
            jobDefinitions.delete(job.id());
        });
    }

    public void delete(String id) {
        unschedule(id);
        eventDefinitions.delete(id);
    }
}
