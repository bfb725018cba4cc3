/*
 * Moves report delivery schedules into the generic scheduler. For every stored report whose
 * delivery is active, it inserts one job definition and one trigger per scheduling entry, both
 * built from JSON templates read from the classpath beside this class. Each trigger points at its
 * job by the job's hex id. It carries a cron expression built from the entry's frequency settings
 * and its timezone, and it starts at the cron's first firing after now. A MigrationCompleted
 * record in cluster config gates the work: upgrade returns early when one exists, and writes one
 * holding the migrated report ids once the loop ends.
 */
package org.zennoren.plugins.report.migrations;

import com.cronutils.model.Cron;
import com.cronutils.model.time.ExecutionTime;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.inject.Inject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.chrono.ChronoZonedDateTime;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.zennoren.plugins.report.rest.requests.FrequencyTypes;
import org.zennoren.plugins.report.rest.requests.ReportFrequencyConfiguration;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V20220726114700_ReportsGenericScheduler extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V20220726114700_ReportsGenericScheduler.class);

    private final ClusterConfigService clusterConfigService;

    /**
     * Only the reports collection is read; the jobs and triggers collections are only inserted
     * into here.
     */
    private static final String REPORTS_COLLECTION_NAME = "reports";
    public static final String JOBS_COLLECTION_NAME = "scheduler_job_definitions";
    public static final String TRIGGERS_COLLECTION_NAME = "scheduler_triggers";

    private final MongoCollection<Document> reportsCollection;
    private final MongoCollection<Document> jobsCollection;
    private final MongoCollection<Document> triggersCollection;

    @Inject
    public V20220726114700_ReportsGenericScheduler(MongoConnection mongoConnection,
                                                   ClusterConfigService clusterConfigService) {
        this.clusterConfigService = clusterConfigService;
        reportsCollection = mongoConnection.getMongoDatabase().getCollection(REPORTS_COLLECTION_NAME);
        jobsCollection = mongoConnection.getMongoDatabase().getCollection(JOBS_COLLECTION_NAME);
        triggersCollection = mongoConnection.getMongoDatabase().getCollection(TRIGGERS_COLLECTION_NAME);
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-07-26T11:47:00Z");
    }

    @Override
    public void upgrade() {
        // get returns null until a marker has been written. The marker is written only after the
        // whole loop, so a run that throws partway writes none, and the next start processes every
        // report again from the beginning.
        if (clusterConfigService.get(MigrationCompleted.class) != null) {
            LOG.debug("Migration already completed.");
            return;
        }

        final FindIterable<Document> reports = reportsCollection.find();

        final Set<String> reportIds = new HashSet<>();
        for (final Iterator<Document> it = reports.iterator(); it.hasNext(); ) {
            final Document report = it.next();
            final Document delivery = report.get("delivery", Document.class);
            // Only reports with a delivery sub-document whose active flag is true are migrated;
            // reports with no delivery are skipped and not counted.
            if (delivery != null && delivery.getBoolean("active")) {
                // This hex form of the ObjectId is what goes into the job config, into each
                // trigger's report_dto and into the marker's id set.
                final String reportId = report.getObjectId("_id").toHexString();

                // Create job definition

                final String reportTitle = report.getString("title");
                final String reportDescription = report.getString("description");

                // The template is parsed anew for every report, so fields set below never carry
                // over from one job to the next.
                final Document job = readTemplate("job-template.json");
                // change ID, so the job is unique
                final ObjectId jobId = new ObjectId();
                job.put("_id", jobId);
                job.put("title", reportTitle);
                job.put("description", reportDescription);

                // Document.get hands back the nested document held by job, so putting report_id
                // here changes the job that gets inserted.
                final Document config = job.get("config", Document.class);
                config.put("report_id", reportId);

                // The job is inserted before its triggers, and even when the scheduling list is
                // empty, so an active report with no schedules still gets a job without triggers.
                jobsCollection.insertOne(job);

                // Create triggers from schedule

                final List<Document> schedulings = delivery.getList("scheduling", Document.class);

                for (Document scheduling : schedulings) {
                    final String frequency = scheduling.getString("frequency");

                    final Document frequencyConfiguration = scheduling.get("frequency_configuration", Document.class);

                    // The entry's frequency name and its time, day_of_week and day_of_month
                    // strings are turned into a cron; fields absent from the document are passed
                    // on as null.
                    final FrequencyTypes freq = FrequencyTypes.fromString(frequency);
                    final ReportFrequencyConfiguration freqConf = ReportFrequencyConfiguration.builder()
                            .time(frequencyConfiguration.getString("time"))
                            .dayOfWeek(frequencyConfiguration.getString("day_of_week"))
                            .dayOfMonth(frequencyConfiguration.getString("day_of_month"))
                            .build();
                    Cron cron = freq.toCron(freqConf);
                    String cronExpression = cron.asString();

                    final Document trigger = readTemplate("job-trigger.json");
                    trigger.put("_id", new ObjectId());
                    // The link to the job is stored as the hex string, not as an ObjectId.
                    trigger.put("job_definition_id", jobId.toHexString());

                    // An entry with no timezone is scheduled and stored as UTC.
                    final String timezoneString = Optional.ofNullable(frequencyConfiguration.getString("timezone")).orElse("UTC");

                    // calculate first trigger execution

                    final ZonedDateTime now = ZonedDateTime.now(ZoneId.of("UTC"));
                    trigger.put("created_at", now.toInstant());
                    trigger.put("updated_at", now.toInstant());

                    ExecutionTime executionTime = ExecutionTime.forCron(cron);
                    final Instant instant = Instant.from(now);
                    // ZoneId.of throws on an unknown zone name, which ends the whole upgrade
                    // before the marker is written.
                    final ZoneId zoneId = ZoneId.of(Optional.ofNullable(timezoneString).orElse("UTC"));
                    // The cron is evaluated on the local wall clock of the entry's zone. Example:
                    // now is 10:00 UTC and the zone is UTC+2, so local time is 12:00; a daily
                    // 09:00 cron next fires at 09:00 local the next day, stored as 07:00 UTC.
                    final ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, zoneId);
                    final Optional<Instant> nextExecution = executionTime.nextExecution(zonedDateTime)
                            .map(ChronoZonedDateTime::toInstant);

                    // When the cron has no future execution, start_time and next_time keep
                    // whatever the template holds.
                    nextExecution.ifPresent(time -> {
                        trigger.put("start_time", time);
                        trigger.put("next_time", time);
                    });

                    final Document schedule = trigger.get("schedule", Document.class);
                    schedule.put("cron_expression", cronExpression);
                    schedule.put("timezone", timezoneString);
                    final Document triggerData = trigger.get("data", Document.class);
                    final Document reportDto = triggerData.get("report_dto", Document.class);
                    reportDto.put("id", reportId);
                    // The timerange value is copied as it is; a missing one is stored as null.
                    reportDto.put("timerange_override", frequencyConfiguration.get("timerange"));

                    triggersCollection.insertOne(trigger);
                }

                // remember the migrated report ID
                reportIds.add(reportId);
            }
        }

        // The count is the number of distinct migrated reports, not of jobs or triggers.
        LOG.info("Migration completed. {} reports where migrated.", reportIds.size());
        clusterConfigService.write(MigrationCompleted.create(reportIds.size(), reportIds));
    }

    /**
     * The filename is resolved relative to this class's package. A missing resource fails in
     * requireNonNull with a NullPointerException, and a read error becomes an
     * IllegalStateException.
     */
    private Document readTemplate(String filename) {
        try (InputStream resourceAsStream = getClass().getResourceAsStream(filename)) {
            return Document.parse(IOUtils.toString(Objects.requireNonNull(resourceAsStream), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Document template not found!", e);
        }
    }

    /**
     * Marker stored through ClusterConfigService. AutoValue generates the value class, the Jackson
     * annotations give its JSON fields snake_case names, and create is used to read it back.
     */
    @AutoValue
    @JsonAutoDetect
    public static abstract class MigrationCompleted {

        @JsonProperty("modified_reports_count")
        public abstract long modifiedReportsCount();

        @JsonProperty("modified_reports_ids")
        public abstract Set<String> modifiedReportsIds();

        @JsonCreator
        public static MigrationCompleted create(@JsonProperty("modified_reports_count") final long modifiedReportsCount,
                                                @JsonProperty("modified_reports_ids") final Set<String> modifiedReportsIds) {
            return new AutoValue_V20220726114700_ReportsGenericScheduler_MigrationCompleted(modifiedReportsCount, modifiedReportsIds);
        }

    }
}
