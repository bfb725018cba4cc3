/*
 * Copies scheduler state back into the stored rules on a period. Each run streams all rules and
 * skips those with no event definition id. For each remaining rule it finds the job definition
 * whose config names that event definition and takes the first trigger of that job. It then writes
 * enabled as whether such a trigger exists, and last run as the trigger's triggeredAt, or else the
 * rule's stored last run. Runs start at once and repeat every syncInterval.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.github.joschi.jadconfig.util.Duration;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.plugin.periodical.Periodical;
import org.zennoren.events.processor.EventProcessorJob;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobTriggerDto;

/**
 * Every sigma_status_sync_interval, takes each rule's enabled flag and last run from the scheduler
 * trigger of its event definition: a rule is enabled while that trigger exists.
 */
public class SigmaRuleStatusSyncPeriodical extends Periodical {
    private final DBSigmaRuleService dbRuleService;
    private final DBJobDefinitionService jobDefinitionService;
    private final DBJobTriggerService jobTriggerService;
    private final Duration syncInterval;

    @Inject
    public SigmaRuleStatusSyncPeriodical(DBSigmaRuleService dbRuleService,
                                         DBJobDefinitionService jobDefinitionService,
                                         DBJobTriggerService jobTriggerService,
                                         @Named(SigmaConfiguration.STATUS_SYNC_INTERVAL) Duration syncInterval) {
        this.dbRuleService = dbRuleService;
        this.jobDefinitionService = jobDefinitionService;
        this.jobTriggerService = jobTriggerService;
        this.syncInterval = syncInterval;
    }

    @Override
    public boolean runsForever() {
        return false;
    }

    @Override
    public int getInitialDelaySeconds() {
        return 0;
    }

    @Override
    public int getPeriodSeconds() {
        // Whole seconds from the configured Duration; for example, a 5-minute interval gives 300.
        return (int) syncInterval.toSeconds();
    }

    @Override
    public void doRun() {
        // A rule with no event definition id is left untouched and keeps its stored enabled flag
        // and last run.
        dbRuleService.streamAll().filter(rule -> rule.eventDefinitionId() != null).forEach(rule -> {
            // A missing job definition and a job with no triggers both give an empty Optional,
            // which marks the rule disabled below.
            final Optional<JobTriggerDto> trigger = jobDefinitionService
                    .getByConfigField(EventProcessorJob.Config.FIELD_EVENT_DEFINITION_ID, rule.eventDefinitionId())
                    .flatMap(job -> jobTriggerService.getAllForJob(job.id()).stream().findFirst());
            // When there is no trigger, or the trigger has no triggeredAt, the rule's stored
            // lastRun is written back unchanged.
            dbRuleService.updateStatus(rule.id(), trigger.isPresent(),
                    trigger.flatMap(JobTriggerDto::triggeredAt).orElse(rule.lastRun()));
        });
    }
}
