/*
 * Integration tests for archive restore, archive configuration and backend paths, run against one
 * StandInHost shared by all tests. Setup starts the host, registers a local backend over the
 * archives test resource, and keeps the backend's id. A restore goes through the scheduler: a job
 * definition and a one-time trigger are saved, due triggers are run, and the trigger is read back.
 * Indices and configs that a test stores stay in the shared host for later tests.
 */
package org.zennoren.plugins.archive;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.model.Filters;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendFactory;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTO;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV1;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV4;
import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetWrapper;
import org.zennoren.plugins.archive.job.AlreadyLockedException;
import org.zennoren.plugins.archive.job.ArchiveExecutionJob;
import org.zennoren.plugins.archive.job.ArchiveLockService;
import org.zennoren.plugins.archive.job.ArchiveLockServiceFactory;
import org.zennoren.plugins.archive.job.ArchiveRestoreJob;
import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.archive.metadata.IndexArchiveSegment;
import org.zennoren.plugins.archive.segment.checksum.Checksum;
import org.zennoren.plugins.archive.segment.compression.CompressionType;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.schedule.OnceJobSchedule;
import standin.SearchStore;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class ArchiveTest {
    /**
     * The index that restoring the sample archive is expected to create; the first test reads it
     * back by this name.
     */
    private static final String RESTORED_INDEX = "restored-archive_messages_3";
    private static StandInHost host;
    private static String archivesDir;
    /**
     * Id of the backend saved in start; every trigger built by restore points at it.
     */
    private static String backendId;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the operating system choose a free port.
        host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0"));
        // Resolves the archives test resource to a file system path that the backend reads from.
        archivesDir = Paths.get(ArchiveTest.class.getResource("/archives").toURI()).toString();
        // Saved with a null first argument; the id of the returned config is kept for restore
        // triggers.
        backendId = get(ArchiveBackendService.class).save(new ArchiveBackendConfig(null, "Local", "Test archives",
                new ArchiveBackendConfig.Settings(archivesDir))).id();
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    private static <T> T get(Class<T> type) {
        return host.injector().getInstance(type);
    }

    /** Stores a restore job and its one-time trigger as the archive UI does, and runs due triggers. */
    private static JobTriggerDto restore(IndexArchiveMetadata metadata) {
        final JobDefinitionDto definition = get(DBJobDefinitionService.class).save(JobDefinitionDto.builder()
                .title("Restore " + metadata.archiveId())
                .config(ArchiveExecutionJob.Config.builder().archiveAction(ArchiveExecutionJob.Action.ARCHIVE_RESTORE).build())
                .build());
        final DBJobTriggerService triggers = get(DBJobTriggerService.class);
        final JobTriggerDto trigger = triggers.create(JobTriggerDto.builder()
                .jobDefinitionId(definition.id())
                .schedule(OnceJobSchedule.create())
                .data(ArchiveExecutionJob.Data.create(backendId, metadata.archiveId(), metadata, ArchiveExecutionJob.Action.ARCHIVE_RESTORE))
                .build());
        // Callers read the trigger status right after this call, so they depend on it having run
        // every due trigger.
        host.runDueTriggers();
        // Rereads the stored trigger, since the object returned by create still holds its status
        // from before the run.
        return triggers.get(trigger.id()).orElseThrow();
    }

    private static IndexArchiveMetadata archiveMetadata() throws Exception {
        return get(ArchiveObjectMapperProvider.class).get()
                .readValue(Paths.get(archivesDir, "a1b2c3d4", "archive-metadata.json").toFile(), IndexArchiveMetadata.class);
    }

    @Test
    void restoreFillsAReadOnlyIndexWithItsRangeAndASecondRestoreFails() throws Exception {
        assertThat(restore(archiveMetadata()).status()).isEqualTo(JobTriggerStatus.COMPLETE);

        final SearchStore searchStore = get(SearchStore.class);
        assertThat(searchStore.isReadOnly(RESTORED_INDEX)).isTrue();
        // Two of the restored documents match source:web01, and containsExactly also fixes their
        // order.
        final SearchStore.Hits hits = searchStore.search("source:web01", List.of(RESTORED_INDEX), null, null, null, 0, 10);
        assertThat(hits.documents()).extracting(document -> document.get("message"))
                .containsExactly("login ok for alice", "login failed for bob");
        assertThat(searchStore.search("*", List.of(RESTORED_INDEX), null, null, null, 0, 10).total()).isEqualTo(4);

        final var ranges = get(MongoConnection.class).getMongoDatabase().getCollection("index_ranges");
        // The range record may appear after the job finishes, so the test polls up to 50 times at
        // 100 ms, about five seconds, before asserting.
        for (int i = 0; i < 50 && ranges.countDocuments(Filters.eq("index_name", RESTORED_INDEX)) == 0; i++) {
            Thread.sleep(100);
        }
        assertThat(ranges.find(Filters.eq("index_name", RESTORED_INDEX)).first())
                .containsEntry("begin", "2024-05-01T10:00:00.000Z").containsEntry("end", "2024-05-01T10:03:00.000Z");

        // Restoring the same metadata again, with its index already present, ends in ERROR.
        assertThat(restore(archiveMetadata()).status()).isEqualTo(JobTriggerStatus.ERROR);
    }

    @Test
    void restoreWhoseLastBatchCannotBeIndexedFails() throws Exception {
        final SearchStore searchStore = get(SearchStore.class);
        // The index is made read-only before the restore, so writing restored batches into it
        // fails.
        searchStore.createIndex("read-only");
        searchStore.setReadOnly("read-only");
        final JobExecutionContext jobCtx = new JobExecutionContext(null, null, new AtomicBoolean());

        // Calls the backend directly instead of through a trigger, so the test checks the
        // ArchivingException itself rather than a trigger status.
        assertThatThrownBy(() -> backend(archivesDir).restoreArchive(archiveMetadata(), new ArchiveIndexSetWrapper(null, "read-only"),
                jobCtx, new AtomicLong())).isInstanceOf(ArchivingException.class);
    }

    @Test
    void restoreOfAMissingSegmentEndsInError() {
        // Metadata for an archive id gone, whose one gzip segment the restore cannot find.
        final IndexArchiveMetadata metadata = new IndexArchiveMetadata("gone", "messages_9", DateTime.now(DateTimeZone.UTC), 1,
                List.of(new IndexArchiveSegment("archive-segment-0.gz", CompressionType.GZIP)));

        // The failure ends the trigger in ERROR instead of throwing out of restore.
        assertThat(restore(metadata).status()).isEqualTo(JobTriggerStatus.ERROR);
    }

    @Test
    void heldRestoreLockRetriesLaterAndStaysWithItsHolder() throws Exception {
        final String lockName = ArchiveRestoreJob.class.getCanonicalName();
        try (ArchiveLockService otherNode = get(ArchiveLockServiceFactory.class).create()) {
            // Holds the restore lock, keyed by the job's canonical class name, under another owner
            // before the restore is triggered.
            otherNode.acquireAndKeepLock(lockName, "other-node");

            // The trigger is deleted at once, so it cannot run in a later test once the lock is
            // free.
            final JobTriggerDto trigger = restore(archiveMetadata());
            get(DBJobTriggerService.class).delete(trigger.id());

            // A held lock leaves the trigger RUNNABLE with a next time in the future, so the
            // restore is retried later instead of failing.
            assertThat(trigger.status()).isEqualTo(JobTriggerStatus.RUNNABLE);
            assertThat(trigger.nextTime()).isGreaterThan(DateTime.now(DateTimeZone.UTC));
            // A third owner still cannot take the lock, which shows that the blocked restore
            // neither took nor released it.
            assertThatThrownBy(() -> get(ArchiveLockServiceFactory.class).create().acquireAndKeepLock(lockName, "third"))
                    .isInstanceOf(AlreadyLockedException.class);
        }
    }

    @Test
    void storedV1ConfigReadsBackWithDefaultsAndIsWrittenAsV4() {
        final ClusterConfigService clusterConfig = get(ClusterConfigService.class);
        // Writes an old V1 config; of its arguments, only 3600000 as bucket size and 50 as restore
        // batch size are asserted below.
        clusterConfig.write(ArchiveConfigDTO.class, new ArchiveConfigDTOV1("/old", 1000, "seg", "meta.json", 3600000, 50));

        final ArchiveConfig config = get(ArchiveConfigProvider.class).get();

        assertThat(config.archivePath()).isEqualTo("/old");
        assertThat(config.histogramBucketSize()).isEqualTo(3600000);
        assertThat(config.restoreIndexBatchSize()).isEqualTo(50);
        // Properties that a V1 config lacks come back as defaults: gzip segments, no checksum,
        // infinite retention and leader only.
        assertThat(config.segmentCompressionType()).isEqualTo(CompressionType.GZIP);
        assertThat(config.segmentChecksumType()).isEqualTo(Checksum.Type.NONE);
        assertThat(config.retentionTime()).isEqualTo(ArchiveConfig.RETENTION_TIME_INFINITE);
        assertThat(config.restrictToLeader()).isTrue();
        // Reading upgraded the stored config, which is now a V4 object.
        assertThat(clusterConfig.get(ArchiveConfigDTO.class)).isInstanceOf(ArchiveConfigDTOV4.class);
        // A second read returns an equal config, so the rewrite kept every value.
        assertThat(get(ArchiveConfigProvider.class).get()).isEqualTo(config);
    }

    @Test
    void configJsonReadsBackWithItsRetentionTime() throws Exception {
        final ObjectMapper objectMapper = get(ObjectMapper.class);
        // Sets only the path and a retention time of 30; the JSON round trip must give an equal
        // config.
        final ArchiveConfig config = ArchiveConfig.builder().archivePath("/archives").retentionTime(30).build();

        assertThat(objectMapper.readValue(objectMapper.writeValueAsString(config), ArchiveConfig.class)).isEqualTo(config);
    }

    @Test
    void backendOutputPathsFollowTheTemplate() {
        final DateTime created = new DateTime(2024, 5, 2, 0, 0, DateTimeZone.UTC);
        // The year and month placeholders are filled from the created time, the month with two
        // digits, and the archive id is appended.
        final ArchiveBackend backend = backend("/data/archives/${year}/${month}");
        assertThat(backend.outputPath("abc", created)).isEqualTo(Path.of("/data/archives/2024/05/abc"));
        // Here the root path is the template up to its first placeholder.
        assertThat(backend.outputRootPath()).isEqualTo(Path.of("/data/archives"));

        // The hostname placeholder is rejected with IllegalArgumentException.
        assertThatThrownBy(() -> backend("/data/${hostname}").outputPath("abc", created))
                .isInstanceOf(IllegalArgumentException.class);
    }

    private static ArchiveBackend backend(String outputPath) {
        // Builds a backend from a config with a fixed id, title and description; only the output
        // path varies.
        return get(ArchiveBackendFactory.class).create(new ArchiveBackendConfig("id", "t", "d", new ArchiveBackendConfig.Settings(outputPath)));
    }
}
