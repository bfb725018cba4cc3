// Stand-in for the host server's job scheduler: runs due triggers through the job factory registered for their type.
package standin;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobExecutionException;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.JobTriggerUpdate;

@Singleton
public class JobSchedulerStandIn {
    private static final Logger LOG = LoggerFactory.getLogger(JobSchedulerStandIn.class);

    private final DBJobDefinitionService jobDefinitions;
    private final DBJobTriggerService triggers;
    private final Map<String, Job.Factory<? extends Job>> jobFactories;

    @Inject
    public JobSchedulerStandIn(DBJobDefinitionService jobDefinitions,
                               DBJobTriggerService triggers,
                               Map<String, Job.Factory<? extends Job>> jobFactories) {
        this.jobDefinitions = jobDefinitions;
        this.triggers = triggers;
        this.jobFactories = jobFactories;
    }

    /** Runs every runnable trigger whose next time has come, one after the other. */
    public synchronized void runDueTriggers() {
        for (JobTriggerDto trigger : triggers.findDue(DateTime.now(DateTimeZone.UTC))) {
            run(trigger);
        }
    }

    private void run(JobTriggerDto trigger) {
        final DateTime now = DateTime.now(DateTimeZone.UTC);
        triggers.update(trigger.toBuilder().status(JobTriggerStatus.RUNNING).triggeredAt(now).updatedAt(now).build());
        JobTriggerUpdate update;
        try {
            final JobDefinitionDto definition = jobDefinitions.get(trigger.jobDefinitionId())
                    .orElseThrow(() -> new IllegalStateException("No job definition <" + trigger.jobDefinitionId() + ">"));
            final Job.Factory<? extends Job> factory = jobFactories.get(definition.config().type());
            if (factory == null) {
                throw new IllegalStateException("No job registered for type <" + definition.config().type() + ">");
            }
            LOG.info("Running trigger <{}> of job <{}> ({})", trigger.id(), definition.title(), definition.config().type());
            // The cancel flag passed here is never set, so a running job is not asked to stop.
            update = factory.create(definition).execute(new JobExecutionContext(trigger, definition, new AtomicBoolean()));
        } catch (JobExecutionException e) {
            LOG.error("Job of trigger <{}> failed: {}", trigger.id(), e.getMessage());
            update = e.getUpdate();
        } catch (Exception e) {
            LOG.error("Job of trigger <{}> failed", trigger.id(), e);
            update = JobTriggerUpdate.withError(trigger);
        }
        final JobTriggerStatus status = update.status()
                .orElse(update.nextTime().isPresent() ? JobTriggerStatus.RUNNABLE : JobTriggerStatus.COMPLETE);
        final JobTriggerDto.Builder updated = trigger.toBuilder()
                .status(status)
                .triggeredAt(now)
                .updatedAt(DateTime.now(DateTimeZone.UTC));
        update.nextTime().ifPresent(updated::nextTime);
        update.data().ifPresent(updated::data);
        triggers.update(updated.build());
    }
}
