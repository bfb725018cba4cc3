/*
 * Runs scheduled archive jobs. execute reads the trigger's Data, looks up the backend it names,
 * and then acts on the action set in the job definition's Config. Only the restore action does any
 * work: it takes a lock named after ArchiveRestoreJob and runs a restore job built by the injected
 * factory. If that lock is already held, the trigger is retried five seconds later rather than
 * failed. Config and Data are AutoValue types that Jackson builds through their builders, and both
 * are stamped with TYPE_NAME on build.
 */
package org.zennoren.plugins.archive.job;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.inject.assistedinject.Assisted;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.validation.constraints.NotNull;

import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.JobDefinitionConfig;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobExecutionException;
import org.zennoren.scheduler.JobTriggerData;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.JobTriggerUpdate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveExecutionJob implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(ArchiveExecutionJob.class);
    /**
     * Used as the Jackson type name and the type field of both Config and Data, so serialized
     * definitions and triggers must carry exactly this string.
     */
    public static final String TYPE_NAME = "archive-execution-v1";
    public static final String FIELD_ARCHIVE_ACTION = "archive_action";
    /**
     * Paired with TimeUnit.MILLISECONDS in execute when the restore lock is already held, so
     * changing it changes the retry delay directly.
     */
    private static final long RETRY_INTERVAL = 5000; // 5 seconds
    private final ArchiveRestoreJob.Factory archiveRestoreJobFactory;
    private final ArchiveBackendService archiveBackendService;
    private final ArchiveLockServiceFactory archiveLockServiceFactory;

    /**
     * The JSON names archive_restore and archive_create are what configs and trigger data carry,
     * while toString gives the short form that appears in the warning log.
     */
    public enum Action {
        @JsonProperty("archive_restore")
        ARCHIVE_RESTORE,
        @JsonProperty("archive_create")
        ARCHIVE_CREATE;

        @Override
        public String toString() {
            switch (this) {
                case ARCHIVE_RESTORE:
                    return "restore";
                case ARCHIVE_CREATE:
                    return "create";
            }

            // Never reached for the two constants, but the compiler requires a return after a
            // switch over an enum.
            return "unknown";
        }
    }

    public interface Factory extends Job.Factory<ArchiveExecutionJob> {
        @Override
        ArchiveExecutionJob create(JobDefinitionDto jobDefinition);
}

    /**
     * Guice assisted injection supplies the job definition for each created job, and the other
     * three dependencies come from the injector; execute reads the definition from the context
     * instead.
     */
    @Inject
    public ArchiveExecutionJob(ArchiveRestoreJob.Factory archiveRestoreJobFactory,
                               @Assisted JobDefinitionDto jobDefinition,
                               ArchiveBackendService archiveBackendService,
                               ArchiveLockServiceFactory archiveLockServiceFactory) {
        this.archiveRestoreJobFactory = archiveRestoreJobFactory;
        this.archiveBackendService = archiveBackendService;
        this.archiveLockServiceFactory = archiveLockServiceFactory;
    }

    @Override
    public JobTriggerUpdate execute(JobExecutionContext ctx) throws JobExecutionException {
        LOG.debug("Job execute called {}", ctx);
        // The cast assumes the trigger carries this job's Data; any other JobTriggerData type
        // fails here with a ClassCastException.
        final Optional<Data> data = ctx.trigger()
                .data()
                .map(d -> (Data)d);
        if (!data.isPresent()) {
            throw new JobExecutionException("No data for ArchiveJob present", ctx.trigger(),
                    JobTriggerUpdate.withError(ctx.trigger()));
        }

        // The backend config is looked up by the id stored in the trigger, so a trigger whose
        // backend is gone ends here with an error update and never runs.
        final Optional<ArchiveBackendConfig> backendConfig = archiveBackendService.get(data.get().backendId());
        if (!backendConfig.isPresent()) {
            throw new JobExecutionException("No backend for ArchiveJob present", ctx.trigger(),
                    JobTriggerUpdate.withError(ctx.trigger()));
        }

        // The action is read from the job definition's config, not from the archiveAction stored
        // in the trigger data, and the two are never compared.
        final Config jobDefinitionConfig = (Config) ctx.definition().config();

        // Starts as ERROR so that any action other than restore, which only logs a warning, still
        // finishes the trigger as failed.
        JobTriggerStatus jobStatus = JobTriggerStatus.ERROR;
        try (final ArchiveLockService archiveLockService = archiveLockServiceFactory.create()) {
            try {
                switch (jobDefinitionConfig.archiveAction()) {
                    case ARCHIVE_RESTORE:
                        // The lock name is the same for every restore, with the trigger id passed
                        // alongside; if the lock is already held, AlreadyLockedException skips the
                        // restore entirely.
                        archiveLockService.acquireAndKeepLock(ArchiveRestoreJob.class.getCanonicalName(), ctx.trigger().id());
                        ArchiveRestoreJob archiveRestoreJob = archiveRestoreJobFactory.create(backendConfig.get(), ctx);
                        // A runtime exception from the restore propagates out of execute after the
                        // finally has released the lock.
                        jobStatus = archiveRestoreJob.run(data.get().archiveMetadata());
                        break;
                    default:
                        LOG.warn("Unsupported Archiving action <{}>", jobDefinitionConfig.archiveAction());
                }

            } catch (AlreadyLockedException e) {
                // The finally below runs before this update is returned, and the lock service is
                // then closed by the try-with-resources.
                return ctx.jobTriggerUpdates().retryIn(RETRY_INTERVAL, TimeUnit.MILLISECONDS);
            } finally {
                archiveLockService.releaseLock();
            }
        }

        return JobTriggerUpdate.withStatusAndNoNextTime(jobStatus);
    }

    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Config.Builder.class)
    @AutoValue
    public static abstract class Config implements JobDefinitionConfig {
        @JsonProperty(FIELD_ARCHIVE_ACTION)
        @NotNull
        public abstract Action archiveAction();

        public static Builder builder() {
            return Builder.create();
        }

        @AutoValue.Builder
        public static abstract class Builder implements JobDefinitionConfig.Builder<Builder> {

            @JsonCreator
            public static Builder create() {
                return new AutoValue_ArchiveExecutionJob_Config.Builder()
                        .type(TYPE_NAME);
            }

            @JsonProperty(FIELD_ARCHIVE_ACTION)
            public abstract Builder archiveAction(@NotNull Action action);

            abstract Config autoBuild();

            /**
             * Resets the type just before building, so any type read from JSON or set by a caller
             * is overwritten with TYPE_NAME.
             */
            public Config build() {
                type(TYPE_NAME);
                return autoBuild();
            }
        }
    }

    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Data.Builder.class)
    @AutoValue
    public static abstract class Data implements JobTriggerData {
        private static final String FIELD_BACKEND_ID = "backend_id";
        private static final String FIELD_ARCHIVE_ID = "archive_id";
        private static final String FIELD_ARCHIVE_METADATA = "archive_metadata";
        private static final String FIELD_ARCHIVE_ACTION = "archive_action";

        @JsonProperty(FIELD_BACKEND_ID)
        public abstract String backendId();
        @JsonProperty(FIELD_ARCHIVE_ID)
        public abstract String archiveId();
        @JsonProperty(FIELD_ARCHIVE_METADATA)
        public abstract IndexArchiveMetadata archiveMetadata();

        @JsonProperty(FIELD_ARCHIVE_ACTION)
        public abstract Action archiveAction();

        public static Data create(String backendId, String archiveId, IndexArchiveMetadata archiveMetadata, Action archivingAction) {
            return Data.builder()
                    .type(TYPE_NAME)
                    .backendId(backendId)
                    .archiveId(archiveId)
                    .archiveMetadata(archiveMetadata)
                    .archiveAction(archivingAction)
                    .build();
        }

        public static Builder builder() {
            return new AutoValue_ArchiveExecutionJob_Data.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder implements JobTriggerData.Builder<Builder> {
            @JsonCreator
            public static Builder create() {
                return new AutoValue_ArchiveExecutionJob_Data.Builder().type(TYPE_NAME);
            }

            @JsonProperty(FIELD_BACKEND_ID)
            public abstract Builder backendId(String backendId);
            @JsonProperty(FIELD_ARCHIVE_ID)
            public abstract Builder archiveId(String archiveId);
            @JsonProperty(FIELD_ARCHIVE_METADATA)
            public abstract Builder archiveMetadata(IndexArchiveMetadata archiveMetadata);
            @JsonProperty(FIELD_ARCHIVE_ACTION)
            public abstract Builder archiveAction(Action action);

            abstract Data autoBuild();

            public Data build() {
                type(TYPE_NAME);
                return autoBuild();
            }
        }
    }
}
