/*
 * Runs as a scheduled job for one report. execute reads the report reference from the trigger
 * data, loads the stored configuration, and builds a render configuration with the report's
 * receivers and an optional time range. It then hands the rendering to the system job manager and
 * audits the start as a success or a failure. The returned trigger update sets the schedule: a
 * missing system user skips this run but keeps the schedule, a rejected submission marks the
 * trigger ERROR, and a successful submission schedules the next run.
 */
package org.zennoren.plugins.report.scheduler;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.validation.constraints.NotBlank;

import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.audit.ReportAuditEventTypes;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.zennoren.plugins.report.rest.requests.FrequencyTypes;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.JobDefinitionConfig;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobExecutionException;
import org.zennoren.scheduler.JobTriggerData;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.JobTriggerUpdate;
import org.graylog2.audit.AuditActor;
import org.graylog2.audit.AuditEventSender;
import org.graylog2.plugin.indexer.searches.timeranges.AbsoluteRange;
import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.system.jobs.SystemJobConcurrencyException;
import org.graylog2.system.jobs.SystemJobManager;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Submits a system job that renders a report and delivers it to the report's user and e-mail receivers.
 * <p>
 * If the report has a time range override enabled, the override is used, or else a range derived from the
 * report frequency ending at the trigger time.
 */
public class ReportExecutionJob implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(ReportExecutionJob.class);
    /**
     * Jackson type tag for Config and Data; serialized definitions and triggers that carry a
     * different name would no longer map to these classes.
     */
    public static final String TYPE_NAME = "report-execution-v1";

    private final ReportService reportService;
    private final ReportPluginConfiguration pluginConfiguration;
    private final AuditEventSender auditEventSender;
    private final ReportRenderJob.Factory reportRenderJobFactory;
    private final ReportRenderSystemJob.Factory reportRenderSystemJobFactory;
    private final SystemJobManager systemJobManager;
    private final NodeId nodeId;

    @Inject
    public ReportExecutionJob(ReportService reportService,
                              ReportPluginConfiguration pluginConfiguration,
                              AuditEventSender auditEventSender,
                              ReportRenderJob.Factory reportRenderJobFactory,
                              ReportRenderSystemJob.Factory reportRenderSystemJobFactory,
                              SystemJobManager systemJobManager,
                              NodeId nodeId) {
        this.reportService = reportService;
        this.pluginConfiguration = pluginConfiguration;
        this.auditEventSender = auditEventSender;
        this.reportRenderJobFactory = reportRenderJobFactory;
        this.reportRenderSystemJobFactory = reportRenderSystemJobFactory;
        this.systemJobManager = systemJobManager;
        this.nodeId = nodeId;
    }

    public interface Factory extends Job.Factory<ReportExecutionJob> {
        @Override
        ReportExecutionJob create(JobDefinitionDto jobDefinitionDto);
    }

    @Override
    public JobTriggerUpdate execute(JobExecutionContext ctx) throws JobExecutionException {
        final JobTriggerDto trigger = ctx.trigger();
        // The trigger must carry Data: absent data throws IllegalArgumentException, and data of
        // another JobTriggerData type fails the cast with ClassCastException.
        final var reportData = trigger.data().map(d -> (Data) d)
                .orElseThrow(() -> new IllegalArgumentException("Report data not found"));

        // Load the stored report configuration for the report referenced by the trigger data
        final ReportConfiguration reportConfiguration = reportService.load(reportData.reportDto().id());

        Map<String, Object> auditContext = Collections.singletonMap("title", reportConfiguration.title());

        LOG.info("Starting report generation for: " + reportConfiguration.title());

        // Check that a system user is configured
        if (pluginConfiguration.getUser().isEmpty()) {
            LOG.error("Skipping report generation. No system user configured!");

            auditEventSender.failure(AuditActor.system(nodeId), ReportAuditEventTypes.REPORT_CREATE_JOB_START, auditContext);

            // A missing user counts as a skipped run, not an error: the trigger stays scheduled
            // and the next run checks again.
            return ctx.jobTriggerUpdates().scheduleNextExecution();
        }

        final DateTimeZone timezone = reportConfiguration.timezone().orElse(DateTimeZone.UTC);
        // The trigger's scheduled time, not the current clock, ends any derived range. It is
        // converted to the report's zone, or UTC when none is set, so that day, week and month
        // steps follow that zone's calendar and daylight-saving shifts.
        final DateTime triggeredAt = trigger.nextTime().withZone(timezone);

        // The time range may be null, and it is passed on as is.
        final ReportRenderJobConfiguration config = new ReportRenderJobConfiguration(
                reportConfiguration.id(),
                reportConfiguration.delivery().userReceivers(), reportConfiguration.delivery().emailReceivers(),
                computeTimerange(reportData.reportDto(), triggeredAt)
        );
        final ReportRenderJob job = reportRenderJobFactory.create(config);
        final ReportRenderSystemJob systemJob = reportRenderSystemJobFactory.create(job);

        try {
            systemJobManager.submit(systemJob);
        } catch (SystemJobConcurrencyException e) {
            LOG.error("Unable to start report generation system job!", e);

            auditEventSender.failure(AuditActor.system(nodeId), ReportAuditEventTypes.REPORT_CREATE_JOB_START, auditContext);

            // This update carries only the ERROR status, without the next-execution data that
            // scheduleNextExecution builds.
            return JobTriggerUpdate.builder()
                    .status(JobTriggerStatus.ERROR)
                    .build();
        }

        auditEventSender.success(AuditActor.system(nodeId), ReportAuditEventTypes.REPORT_CREATE_JOB_START, auditContext);

        // Schedules the following run and marks the trigger RUNNABLE; the rendering is left to the
        // submitted system job.
        return ctx.jobTriggerUpdates().scheduleNextExecution()
                .toBuilder().status(JobTriggerStatus.RUNNABLE).build();
    }

    /**
     * Returns null when the override is disabled, so the render configuration gets no range. It
     * also returns null when the override is enabled but neither an explicit override nor a
     * frequency is set.
     */
    private TimeRange computeTimerange(ReportDto reportDto, DateTime triggeredAt) {
        if (!reportDto.timerangeOverrideEnabled()) {
            return null;
        }

        return reportDto
                .timerangeOverride()
                .orElseGet(() -> reportDto
                        .frequency()
                        .map(freq -> computeTimerangeFromFrequency(triggeredAt, freq))
                        .orElse(null)
                );
    }

    /**
     * Builds a range that ends at the trigger time and reaches back one period in the trigger's
     * zone. Example: DAILY triggered at 06:00 gives 06:00 the previous day to 06:00, which spans
     * 23 or 25 hours across a daylight-saving change. MONTHLY uses Joda month arithmetic, which
     * clamps the day, so a run on the 31st starts on the last day of a shorter previous month. Any
     * other frequency throws IllegalArgumentException.
     */
    private AbsoluteRange computeTimerangeFromFrequency(DateTime reportTriggeredAt, FrequencyTypes frequency) {
        final DateTime timerangeFrom;
        switch (frequency) {
            case HOURLY:
                timerangeFrom = reportTriggeredAt.minusHours(1);
                break;
            case DAILY:
                timerangeFrom = reportTriggeredAt.minusDays(1);
                break;
            case WEEKLY:
                timerangeFrom = reportTriggeredAt.minusWeeks(1);
                break;
            case MONTHLY:
                timerangeFrom = reportTriggeredAt.minusMonths(1);
                break;
            default:
                throw new IllegalArgumentException("Unexpected frequency " + frequency);
        }
        return AbsoluteRange.create(timerangeFrom, reportTriggeredAt);
    }

    @AutoValue
    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Config.Builder.class)
    public static abstract class Config implements JobDefinitionConfig {
        public static final String FIELD_REPORT_ID = "report_id";

        @NotBlank
        @JsonProperty(FIELD_REPORT_ID)
        public abstract String reportId();

        public static Builder builder() {
            return Builder.create();
        }

        public abstract Builder toBuilder();

        @AutoValue.Builder
        public static abstract class Builder implements JobDefinitionConfig.Builder<Builder> {
            @JsonCreator
            public static Builder create() {
                return new AutoValue_ReportExecutionJob_Config.Builder()
                        .type(TYPE_NAME);
            }

            @JsonProperty(FIELD_REPORT_ID)
            public abstract Builder reportId(String reportId);

            abstract Config autoBuild();

            /**
             * Sets the type again just before building, so a Config built here carries TYPE_NAME
             * even if a caller changed the type on the builder.
             */
            public Config build() {
                type(TYPE_NAME);

                return autoBuild();
            }
        }
    }

    @AutoValue
    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Data.Builder.class)
    public static abstract class Data implements JobTriggerData {
        private static final String FIELD_REPORT_DTO = "report_dto";

        @JsonProperty(FIELD_REPORT_DTO)
        public abstract ReportDto reportDto();

        public static Builder builder() {
            return Builder.create();
        }

        public abstract Builder toBuilder();

        @AutoValue.Builder
        public static abstract class Builder implements JobTriggerData.Builder<Builder> {
            @JsonCreator
            public static Builder create() {
                return new AutoValue_ReportExecutionJob_Data.Builder()
                        .type(TYPE_NAME);
            }

            @JsonProperty(FIELD_REPORT_DTO)
            public abstract Builder reportDto(ReportDto reportDto);

            abstract Data autoBuild();

            /**
             * As in Config.build, the type is forced to TYPE_NAME so the trigger data deserializes
             * back into Data.
             */
            public Data build() {
                type(TYPE_NAME);

                return autoBuild();
            }
        }
    }
}
