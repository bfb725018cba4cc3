/*
 * Keeps the scheduler in line with a report's delivery settings. updateSchedule either removes
 * everything for the report or replaces its triggers while keeping the job definition, which it
 * finds by the report id stored in the job config. deleteSchedule removes the triggers before the
 * job. Each trigger carries the report id, the optional time range and the frequency, and its
 * first run is the cron schedule's next time after the current instant.
 */
package org.zennoren.plugins.report.api;

import java.util.Optional;

import javax.inject.Inject;

import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.zennoren.plugins.report.rest.requests.ReportFrequencyConfiguration;
import org.zennoren.plugins.report.rest.requests.ReportScheduling;
import org.zennoren.plugins.report.scheduler.ReportDto;
import org.zennoren.plugins.report.scheduler.ReportExecutionJob;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.schedule.CronJobSchedule;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A report with an active delivery has one "report-execution-v1" job and one cron trigger per scheduling; any
 * other report has none. Each scheduled run covers the frequency's last period, or the configured time range.
 */
public class ReportSchedulingHandler implements ReportSchedulingService {
    private static final Logger LOG = LoggerFactory.getLogger(ReportSchedulingHandler.class);

    private final DBJobDefinitionService jobDefinitionService;
    private final DBJobTriggerService jobTriggerService;

    @Inject
    public ReportSchedulingHandler(DBJobDefinitionService jobDefinitionService, DBJobTriggerService jobTriggerService) {
        this.jobDefinitionService = jobDefinitionService;
        this.jobTriggerService = jobTriggerService;
    }

    @Override
    public void updateSchedule(ReportConfiguration report) {
        final ReportDelivery delivery = report.delivery();
        // An inactive delivery, or one with no schedulings, means the report must have no job.
        // This branch is therefore also how an earlier schedule gets cleared.
        if (!delivery.active() || delivery.scheduling().isEmpty()) {
            deleteSchedule(report.id());
            return;
        }
        final Optional<JobDefinitionDto> existing = jobDefinitionService.getByConfigField(ReportExecutionJob.Config.FIELD_REPORT_ID, report.id());
        // Old triggers are deleted before new ones are created, so a changed frequency leaves no
        // stale trigger firing; the job definition itself is kept.
        existing.ifPresent(job -> jobTriggerService.deleteForJob(job.id()));
        // The existing job's id, or null when there is none, is passed to save so that the same
        // definition is reused for this report.
        final JobDefinitionDto job = jobDefinitionService.save(JobDefinitionDto.builder()
                .id(existing.map(JobDefinitionDto::id).orElse(null))
                .title(report.title())
                .description(report.description())
                .config(ReportExecutionJob.Config.builder().reportId(report.id()).build())
                .build());
        for (ReportScheduling scheduling : delivery.scheduling()) {
            final ReportFrequencyConfiguration configuration = scheduling.frequencyConfiguration();
            final CronJobSchedule schedule = schedule(scheduling);
            // calculateNextTime may yield no time. In that case the trigger is created with null
            // start and next times.
            final DateTime nextTime = schedule.calculateNextTime(DateTime.now(DateTimeZone.UTC)).orElse(null);
            // A scheduling without a configured time range passes null as the ReportDto time
            // range.
            jobTriggerService.create(JobTriggerDto.builder()
                    .jobDefinitionId(job.id())
                    .startTime(nextTime)
                    .nextTime(nextTime)
                    .schedule(schedule)
                    .data(ReportExecutionJob.Data.builder()
                            .reportDto(ReportDto.create(report.id(), true, configuration.timerange().orElse(null), scheduling.frequency()))
                            .build())
                    .build());
            LOG.info("Report <{}> is delivered next at {} ({}).", report.id(), nextTime, schedule.cronExpression());
        }
    }

    /** The scheduling's frequency as a cron schedule in its time zone (UTC when none is given). */
    static CronJobSchedule schedule(ReportScheduling scheduling) {
        final ReportFrequencyConfiguration configuration = scheduling.frequencyConfiguration();
        // toCron receives the whole frequency configuration, so the cron text can depend on it and
        // not only on the frequency itself.
        return CronJobSchedule.create(scheduling.frequency().toCron(configuration).asString(),
                Optional.ofNullable(configuration.timezone()).orElse("UTC"));
    }

    @Override
    public void deleteSchedule(String reportId) {
        // Triggers are removed before the job, so no trigger is left pointing at a deleted job
        // definition. When no job matches the report id, nothing happens.
        jobDefinitionService.getByConfigField(ReportExecutionJob.Config.FIELD_REPORT_ID, reportId).ifPresent(job -> {
            jobTriggerService.deleteForJob(job.id());
            jobDefinitionService.delete(job.id());
        });
    }
}
