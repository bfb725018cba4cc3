/*
 * Installs a stored bundle. It loads the bundle record by version and reads its content. For each
 * requested processing pack it sets up every required index: the mapping update, the index set and
 * the stream. It then installs the requested spotlight content packs, rotates index sets that
 * already existed, and installs lookup entities. A per-instance lock lets only one installBundle
 * run at a time, and a concurrent second call fails at once rather than waiting. The other public
 * methods uninstall lookup entities, migrate them between two bundle versions, and install or
 * remove spotlight content packs for the active bundle. Apart from the lock, the class holds only
 * its injected collaborators.
 */
package org.zennoren.plugins.illuminate.installation;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayInputStream;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentResolver;
import org.zennoren.plugins.illuminate.bundle.content.BundleFile;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.bundle.dao.ProcessingPackRecord;
import org.zennoren.plugins.illuminate.bundle.dao.SpotlightPackRecord;
import org.zennoren.plugins.illuminate.lookup.LookupEntityService;
import org.graylog2.contentpacks.model.ContentPackInstallation;
import org.graylog2.indexer.ElasticsearchException;
import org.graylog2.indexer.IndexNotFoundException;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.IndexSetValidator;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.indexer.indices.IndicesAdapter;
import org.graylog2.indexer.retention.strategies.DeletionRetentionStrategy;
import org.graylog2.indexer.retention.strategies.DeletionRetentionStrategyConfig;
import org.graylog2.indexer.rotation.strategies.TimeBasedRotationStrategy;
import org.graylog2.indexer.rotation.strategies.TimeBasedRotationStrategyConfig;
import org.graylog2.notifications.Notification;
import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.ServerStatus;
import org.graylog2.plugin.streams.Stream;
import org.graylog2.shared.utilities.StringUtils;
import org.graylog2.storage.SearchVersion;
import org.graylog2.storage.providers.ElasticsearchVersionProvider;
import org.graylog2.streams.StreamImpl;
import org.graylog2.streams.StreamService;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.mongojack.DBQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundleInstaller {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private final BundleDao bundleDao;
    private final BundleContentResolver bundleContentResolver;
    /**
     * Guards installBundle only. The other public methods do not take it, so they can run while an
     * installation is in progress.
     */
    private final ReentrantLock activationLock = new ReentrantLock();
    private final IndicesAdapter indicesAdapter;
    private final IndexSetService indexSetService;
    private final MongoIndexSet.Factory mongoIndexSetFactory;
    private final IndexSetValidator indexSetValidator;
    private final StreamService streamService;
    private final BundleElasticsearchFileContentReader bundleElasticsearchFileContentReader;
    private final ElasticsearchVersionProvider elasticsearchVersionProvider;
    private final NotificationService notificationService;
    private final IlluminateContentPackInstaller contentPackInstaller;
    private final LookupEntityService lookupEntityService;

    @Inject
    public BundleInstaller(
            BundleDao bundleDao,
            BundleContentResolver bundleContentResolver,
            IndicesAdapter indicesAdapter,
            ServerStatus serverStatus,
            IndexSetService indexSetService,
            MongoIndexSet.Factory mongoIndexSetFactory,
            IndexSetValidator indexSetValidator,
            StreamService streamService,
            BundleElasticsearchFileContentReader bundleElasticsearchFileContentReader,
            ElasticsearchVersionProvider elasticsearchVersionProvider,
            NotificationService notificationService,
            IlluminateContentPackInstaller contentPackInstaller,
            LookupEntityService lookupEntityService) {
        this.bundleDao = bundleDao;
        this.bundleContentResolver = bundleContentResolver;
        this.indicesAdapter = indicesAdapter;
        this.indexSetService = indexSetService;
        this.mongoIndexSetFactory = mongoIndexSetFactory;
        this.indexSetValidator = indexSetValidator;
        this.streamService = streamService;
        this.bundleElasticsearchFileContentReader = bundleElasticsearchFileContentReader;
        this.elasticsearchVersionProvider = elasticsearchVersionProvider;
        this.notificationService = notificationService;
        this.contentPackInstaller = contentPackInstaller;
        this.lookupEntityService = lookupEntityService;
    }

    /**
     * Runs the whole installation in a fixed order: index updates, index sets and streams first,
     * then spotlight content packs, then rotation of pre-existing index sets, then lookup
     * entities. Any failure after the lock is taken is rethrown wrapped as an unhandled
     * installation error. Work done before the failing step is not undone.
     */
    public void installBundle(InstallationRequest request) {
        // tryLock does not block. If another thread holds the lock, the request is rejected
        // immediately with an "already running" error. This throw sits outside the try, so it is
        // not rewrapped and the finally never unlocks a lock this thread does not hold.
        if (!tryToLock()) {
            logger.warn("There is an already running installation, it has to finish first! Request: {}", request);
            throw BundleInstallationException.alreadyRunning();
        }

        try {
            logger.debug("Received installation request: {}", request.toString());

            final String bundleVersionToInstall = request.getBundleVersion();

            logger.debug("Querying a bundle record from the database");
            final BundleRecord targetBundle = bundleDao.readOneByVersion(bundleVersionToInstall)
                    .orElseThrow(() -> BundleInstallationException.bundleNotFound(request.getBundleVersion()));
            logger.debug("The bundle record has been found in the database: {}", targetBundle);

            logger.debug("Reading the bundle content...");
            final BundleContent bundleContent = bundleContentResolver.getBundleContent(targetBundle.version());
            logger.debug("The bundle content has been found and read.");

            logger.info("Installing required indices in Elasticsearch...");
            // Only indices needed by packs whose ids appear in the request are collected. The Set
            // removes duplicates, so an index required by two selected packs is installed once. If
            // no processing packs are requested, the set is empty and no index work happens.
            final Set<String> requiredIndexIds = targetBundle.packs().stream()
                    .filter(p -> request.getProcessingPackIds().contains(p.packId()))
                    .flatMap(p -> p.requiredIndices().stream())
                    .collect(Collectors.toSet());
            // Each index runs through installRequiredIndex in turn, and each result records
            // whether its index set was just created or found. An exception from any index stops
            // the stream, and the indices after it are not processed.
            final List<IndexSetWithMetadata> installedIndexSets = bundleContent.readMetadata().findIndices(requiredIndexIds)
                    .stream()
                    .map(idx -> installRequiredIndex(idx, bundleContent, targetBundle))
                    .collect(Collectors.toList());
            logger.info("Successfully finished installing required indices in Elasticsearch.");

            // Determine which index sets need a rotation
            final Set<String> newIndexSetConfigIds = installedIndexSets.stream()
                    .filter(IndexSetWithMetadata::isNewlyCreated)
                    .map(is -> is.getIndexSet().getConfig().id())
                    .collect(Collectors.toSet());
            // The same index set can appear more than once when two indices share a prefix. For
            // example, the first index creates the set, so its config id lands in
            // newIndexSetConfigIds, and the second index then finds it and reports it as existing.
            // Excluding new config ids keeps such a set from being rotated. Only sets that existed
            // before this run are cycled.
            final Set<IndexSet> indexSetsRequiringRotation = installedIndexSets.stream()
                    // only index sets that are not newly created
                    .filter(ism -> ism.isNotNewlyCreated() && !newIndexSetConfigIds.contains(ism.getIndexSet().getConfig().id()))
                    .map(IndexSetWithMetadata::getIndexSet)
                    .collect(Collectors.toSet());

            // Install the spotlight packs that were requested in this installation task
            if (!request.getSpotlightPackIds().isEmpty()) {
                // Runs before rotation. A content pack failure throws from here, so no index set
                // is rotated and no lookup entities are installed in that case.
                installSpotlightPacks(request.getSpotlightPackIds(), targetBundle, bundleContent);
            }

            // Cycle the index sets that already existed before this installation
            logger.info("Rotating indices for all {} non-new index sets...", indexSetsRequiringRotation.size());
            // Cycling an existing index set starts a fresh write index, so mapping changes applied
            // by the index updates take effect on new data. Newly created sets were already set up
            // with the current template.
            indexSetsRequiringRotation.forEach(IndexSet::cycle);
            logger.info("All the required index sets have been successfully rotated.");

            // install the database lookup tables and caches
            if (!request.getProcessingPackIds().isEmpty()) {
                // Metadata and processing content are read from the bundle again here and passed
                // together with the requested pack ids.
                lookupEntityService.installLookupEntities(
                        bundleContent.readMetadata(),
                        bundleContent.readProcessingContent(),
                        request.getProcessingPackIds()
                );
            }

        } catch (Exception e) {
            throw BundleInstallationException.unhandled(e);
        } finally {
            // Always runs, whether the installation succeeded or threw, so a failed installation
            // does not leave later requests permanently rejected as already running.
            activationLock.unlock();
        }
    }

    /**
     * Looks up the bundle by version, or throws "bundle not found", and removes the lookup
     * entities of the given processing packs using that bundle's own content. It does not take the
     * installation lock.
     */
    public void uninstallLookupTableDbEntities(String bundleVersion, Set<String> processingPackIds) {
        final BundleRecord targetBundle = bundleDao.readOneByVersion(bundleVersion)
                .orElseThrow(() -> BundleInstallationException.bundleNotFound(bundleVersion));

        final BundleContent bundleContent = bundleContentResolver.getBundleContent(targetBundle.version());
        lookupEntityService.uninstallLookupEntities(
                bundleContent.readMetadata(),
                bundleContent.readProcessingContent(),
                processingPackIds);
    }

    /**
     * Migrates lookup entities when the active bundle changes. A pack counts as installed if it is
     * enabled or core. For example, suppose the old bundle has A enabled, B core and C disabled,
     * and the new bundle has A and D, with D core. Then removed is {B}, shared is {A}, new core is
     * {D}, and C is ignored. Removal uses the old content because the packs no longer exist in the
     * new bundle. Renames and remapping use both contents, and new core packs are installed from
     * the new content last.
     */
    public void handleNewBundleLookupEntities(BundleRecord oldBundle, BundleRecord newBundle) {
        logger.info("Handling processing pack migration from bundle version {} to {}", oldBundle.version(), newBundle.version());

        // Check for outdated packs
        // Compare the packs of the bundles and check for all packs that are no longer in the new bundle
        final Set<String> newBundlePackIds = newBundle.packs().stream().map(ProcessingPackRecord::packId).collect(Collectors.toSet());

        final List<ProcessingPackRecord> oldBundlePacks = oldBundle.packs();
        // Old core ids are needed below so that core packs already present in the old bundle are
        // not installed a second time.
        final Set<String> oldCorePackIds = oldBundlePacks.stream()
                .filter(ProcessingPackRecord::isCore)
                .map(ProcessingPackRecord::packId)
                .collect(Collectors.toSet());

        // Identify outdated packs that we need to uninstall
        final Set<String> removedPackIds = oldBundlePacks.stream()
                // if the old pack was installed, but no pack exists for it in the new bundle, add it to the removed pack list
                .filter(pack -> (pack.enabled() || pack.isCore()) && !newBundlePackIds.contains(pack.packId()))
                .map(ProcessingPackRecord::packId)
                .collect(Collectors.toSet());

        // Perform table renames on any tables that were renamed in the new version
        // Identify shared enabled packs that we need to perform a remap for to update the table ref
        final Set<String> sharedPackIds = oldBundlePacks.stream()
                // include core packs too
                .filter(pack -> (pack.enabled() || pack.isCore()) && newBundlePackIds.contains(pack.packId()))
                .map(ProcessingPackRecord::packId)
                .collect(Collectors.toSet());

        // Only core packs absent from the old core set qualify. A pack that was non-core in the
        // old bundle and core in the new one also lands here.
        final Set<String> newCorePackIds = newBundle.packs().stream()
                .filter(newPack -> newPack.isCore() && !oldCorePackIds.contains(newPack.packId()))
                .map(ProcessingPackRecord::packId)
                .collect(Collectors.toSet());

        final BundleContent oldBundleContent = bundleContentResolver.getBundleContent(oldBundle.version());
        final BundleContent newBundleContent = bundleContentResolver.getBundleContent(newBundle.version());

        // Uninstall is skipped for an empty set. Rename handling and remapping below always run,
        // even when sharedPackIds is empty.
        if (!removedPackIds.isEmpty()) {
            logger.info("Removing {} processing packs that no longer exist in bundle version {}", removedPackIds.size(), newBundle.version());
            lookupEntityService.uninstallLookupEntities(oldBundleContent.readMetadata(), oldBundleContent.readProcessingContent(), removedPackIds);
        }

        lookupEntityService.handleRenamedAndRemovedTables(oldBundleContent, newBundleContent, sharedPackIds);

        logger.info("Remapping {} processing packs that were enabled and shared between the old and new bundle", sharedPackIds.size());
        lookupEntityService.remapLookupEntities(newBundleContent, sharedPackIds);

        if (!newCorePackIds.isEmpty()) {
            // Install any core packs that are not present in the old bundle
            logger.info("Installing new core processing packs");
            lookupEntityService.installLookupEntities(newBundleContent.readMetadata(), newBundleContent.readProcessingContent(), newCorePackIds);
        }
    }

    /**
     * Installs content packs for the given spotlight ids against whichever bundle is currently
     * active. It throws if there is none.
     */
    public void installContentPacksForSpotlightIds(Set<String> spotlightPackIds) {
        final BundleRecord bundle = bundleDao.getActiveBundle()
                .orElseThrow(BundleInstallationException::noActiveBundleFound);

        final BundleContent bundleContent = bundleContentResolver.getBundleContent(bundle.version());

        installSpotlightPacks(spotlightPackIds, bundle, bundleContent);
    }

    /**
     * Only packs that are enabled in the active bundle and requested are removed. Ids that are
     * unknown or disabled are silently ignored.
     */
    public void uninstallContentPacksForSpotlightIds(Set<String> spotlightPackIds) {
        final BundleRecord bundle = bundleDao.getActiveBundle()
                .orElseThrow(BundleInstallationException::noActiveBundleFound);

        final Set<SpotlightPackRecord> spotlightPackRecords = bundle.spotlightPacks().stream()
                .filter(p -> p.enabled() && spotlightPackIds.contains(p.packId()))
                .collect(Collectors.toSet());

        uninstallContentPacksForSpotlights(spotlightPackRecords);
    }

    /**
     * Removes every revision of each record's content pack, one record at a time. An exception
     * from one record stops the loop and leaves the remaining records untouched.
     */
    public void uninstallContentPacksForSpotlights(Set<SpotlightPackRecord> spotlightPackRecords) {
        for (final SpotlightPackRecord spotlightPackRecord : spotlightPackRecords) {
            contentPackInstaller.uninstallAllRevisions(spotlightPackRecord.contentPackId());
        }
    }

    /**
     * Keys the requested packs by their path inside the bundle, then reads only those files and
     * matches each file back to its record by file name. Collectors.toMap throws
     * IllegalStateException if two requested packs share a path. Files are installed one by one,
     * and the first failure stops the loop, while packs installed before it stay installed.
     */
    private void installSpotlightPacks(Set<String> spotlightPackIds, BundleRecord targetBundle, BundleContent bundleContent) {
        logger.info("Installing enabled spotlight content packs");

        // list each of the content packs that need to be installed for this bundle
        final Map<String, SpotlightPackRecord> spotlightPackRecords = targetBundle.spotlightPacks().stream()
                .filter(p -> spotlightPackIds.contains(p.packId()))
                .collect(Collectors.toMap(SpotlightPackRecord::packPath, Function.identity()));
        // Only the map's keys are passed, so spotlight ids that match no pack in the bundle simply
        // produce no file.
        final Set<BundleFile> contentPackFiles = bundleContent.readContentPackFiles(spotlightPackRecords.keySet());

        // iterate over each file and fetch the matching record so we can store the installed content pack id
        for (final BundleFile file : contentPackFiles) {
            final SpotlightPackRecord updatedPack = spotlightPackRecords.get(file.fileName());
            try {
                logger.info("Installing content pack file {}", file.fileName());
                // The file bytes are wrapped in a fresh stream for each install. The string is
                // passed along as the installation comment.
                final ContentPackInstallation installationResult = contentPackInstaller.install(
                        new ByteArrayInputStream(file.data()),
                        "Illuminate spotlight pack enabled"
                );

                // Stores the installed content pack id on the pack record so it can later be
                // uninstalled by that id.
                bundleDao.setContentPackIdForSpotlightPack(targetBundle.version(), updatedPack.packId(), installationResult.contentPackId().id());
                logger.info("Successfully installed spotlight content pack {} revision {}", installationResult.contentPackId(), installationResult.contentPackRevision());
            } catch (Exception e) {
                logger.error("Failed to install content pack for spotlight pack {}", updatedPack.packId());
                final Notification notification = notificationService.buildNow()
                        .addType(Notification.Type.GENERIC)
                        .addSeverity(Notification.Severity.URGENT)
                        .addDetail("title", "Failed content pack installation")
                        .addDetail("description", StringUtils.f("Failed to install content pack for Illuminate " +
                                        "spotlight pack %s", updatedPack.title()));

                // publishIfFirst is used so that repeated failures do not keep adding duplicate
                // notifications.
                notificationService.publishIfFirst(notification);

                // The failed spotlight pack is disabled in this bundle version. The empty set
                // means no processing packs are disabled.
                bundleDao.markPacksAsDisabled(targetBundle.version(), Collections.emptySet(), Collections.singleton(updatedPack.packId()));

                // Rethrown so the caller sees the failure. From installBundle it is wrapped again
                // as an unhandled error.
                throw BundleInstallationException.installationFailed(e);
            }
        }
    }

    @VisibleForTesting
    boolean tryToLock() {
        return activationLock.tryLock();
    }

    /**
     * Steps run in order. The mapping update comes first, so an existing index set has it before
     * rotation. Then the index set is found or created, and the stream is created last because it
     * needs the set's config id.
     */
    @VisibleForTesting
    IndexSetWithMetadata installRequiredIndex(BundleMetadata.Index index, BundleContent bundleContent, BundleRecord bundleRecord) {
        logger.info("Installing index '{}'", index);

        installIndexUpdate(index, bundleContent, bundleRecord);
        final IndexSetWithMetadata indexSetWithMetadata = getExistingOrCreateNewIndexSet(index);
        installStream(index, indexSetWithMetadata.getIndexSet());

        logger.info("The index with id '{}' has been successfully installed", index.id());

        return indexSetWithMetadata;
    }

    /**
     * Applies an index's mapping update file once per bundle version. It is skipped when no file
     * is named or when the bundle record says the file already ran. Updates target every index of
     * the set through a wildcard on the lowercased prefix. An index-not-found error, for a set
     * that does not exist yet, is logged and still marked as executed. Other errors propagate and
     * leave the file unmarked, so the update is tried again next time.
     */
    private void installIndexUpdate(BundleMetadata.Index index, BundleContent bundleContent, BundleRecord bundleRecord) {
        final String updateFileName = index.indexUpdateFile();
        // The trailing wildcard applies the mapping to every index of the set. For example, prefix
        // "Foo" gives the filter "foo*", as the index set's indices are named with the lowercased prefix.
        final String updateFilter = index.indexSetPrefix().toLowerCase() + "*";
        final SearchVersion esVersion = elasticsearchVersionProvider.get();
        if (updateFileName == null) {
            logger.warn("Skipping index update execution for an index with id '{}'. No file specified.", index.id());
            return;
        }

        // check if we've already executed the index update file
        if (bundleRecord.indexUpdateAlreadyExecuted(updateFileName)) {
            logger.info("Skipping index update execution for an index with id '{}'. Already executed.", index.id());
            return;
        }

        try {
            logger.info("Executing index updates from file '{}', update filter: '{}'. ES version: {}", updateFileName, updateFilter, esVersion);
            // The file is chosen by the running search backend version, so differently formatted
            // updates can ship for each version.
            final BundleFile updateFile = bundleContent.readIndexUpdate(esVersion, updateFileName);
            final Map<String, Object> updateFileContent = this.bundleElasticsearchFileContentReader.read(updateFile.data());
            indicesAdapter.updateIndexMapping(updateFilter, "message", updateFileContent);
            // Marked only after the mapping update succeeded. If marking fails, the update runs
            // again on the next install.
            bundleDao.markIndexUpdateAsExecuted(bundleRecord.version(), updateFileName);
            logger.info("Execution of the index updates have been successful");
        } catch (ElasticsearchException e) {
            // Matches both the typed exception and a backend error whose message carries the
            // index_not_found_exception text. This covers the case where the missing index is
            // reported only through the message.
            if (e instanceof IndexNotFoundException || e.getMessage().contains("index_not_found_exception")) {
                logger.warn("Skipping update for index [{}/{}], because index set does not exist yet. This is normal " +
                                "for a new Illuminate installation, but if you are upgrading, make sure that the " +
                                "requested updates are reflected in the index template file, so that they are picked " +
                                "up during the following index creation. Error message: {}",
                        index.indexSetTitle(), index.indexSetPrefix(), e.getMessage());

                // still mark the update as executed so we don't try to execute it again
                bundleDao.markIndexUpdateAsExecuted(bundleRecord.version(), updateFileName);
            } else {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The prefix is lowercased before lookup and creation, so a metadata prefix such as "Foo"
     * matches a stored set with prefix "foo". The flag is true only when the set is created here.
     */
    private IndexSetWithMetadata getExistingOrCreateNewIndexSet(BundleMetadata.Index index) {
        final String indexPrefix = index.indexSetPrefix().toLowerCase();

        logger.info("Setting up an index set. Prefix: {}, title: {}, description: {}", indexPrefix, index.indexSetTitle(), index.indexSetDescription());

        return getIndexSetConfig(indexPrefix)
                .map(this.mongoIndexSetFactory::create)
                .map(is -> new IndexSetWithMetadata(is, false))
                .orElseGet(() -> new IndexSetWithMetadata(createNewIndexSet(index, indexPrefix), true));
    }

    /**
     * Builds a fixed configuration for a new set: 4 shards, 0 replicas, time-based rotation with
     * default settings, deletion retention created with 90, the keyword analyzer, optimization to
     * one segment, and a 30-second field type refresh. The template name is derived from the
     * prefix, so "foo" gives "foo-template".
     */
    private IndexSet createNewIndexSet(BundleMetadata.Index index, String indexPrefix) {
        logger.info("Creating a new index set. Request: {}", index);

        final IndexSetConfig indexSetConfig = IndexSetConfig.builder()
                .title(index.indexSetTitle())
                .description(index.indexSetDescription())
                .indexTemplateType("illuminate_content")
                .indexTemplateName(indexPrefix + "-template")
                .isWritable(true)
                .isRegular(true)
                .indexPrefix(indexPrefix)
                .shards(4)
                .replicas(0)
                .rotationStrategyClass(TimeBasedRotationStrategy.class.getCanonicalName())
                .rotationStrategy(TimeBasedRotationStrategyConfig.builder().build())
                .retentionStrategyClass(DeletionRetentionStrategy.class.getCanonicalName())
                .retentionStrategy(DeletionRetentionStrategyConfig.create(90))
                .creationDate(ZonedDateTime.now(ZoneOffset.UTC))
                .indexAnalyzer("keyword")
                .indexOptimizationDisabled(false)
                .indexOptimizationMaxNumSegments(1)
                .fieldTypeRefreshInterval(Duration.standardSeconds(30))
                .build();
        try {
            // Validation runs before save, so an invalid config is never stored. The violation's
            // message goes into a RuntimeException, which the catch below wraps again.
            indexSetValidator.validate(indexSetConfig).ifPresent(violation -> {
                throw new RuntimeException("Invalid index set config! Cause: " + violation.message());
            });
            // The config is saved first and the returned copy is used, since the stored config is
            // what identifies the set later. setUp is then called on the new index set.
            final IndexSetConfig savedIndexSet = indexSetService.save(indexSetConfig);
            final IndexSet newIndexSet = mongoIndexSetFactory.create(savedIndexSet);
            newIndexSet.setUp();

            logger.info("Successfully created the index set: {}", newIndexSet);
            return newIndexSet;
        } catch (Exception e) {
            final String message = StringUtils.f("Couldn't create an index-set - <%s/%s>", index.indexSetTitle(), index.indexSetPrefix());
            logger.error(message, e);
            // Every failure, including a validation violation, surfaces as a RuntimeException that
            // keeps the original message and cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * A stream is created only when no stream is bound to the index set yet. Reinstalling the same
     * index therefore does not add duplicate streams.
     */
    private void installStream(BundleMetadata.Index index, IndexSet indexSet) {
        if (streamService.loadAllWithIndexSet(indexSet.getConfig().id()).isEmpty()) {
            createStream(index, indexSet);
        }
    }

    private void createStream(BundleMetadata.Index index, IndexSet indexSet) {
        logger.info("Creating a new stream. Request: {}, index set config id: {}", index, indexSet.getConfig().id());
        try {
            // ImmutableMap rejects null values, so a null stream title or description fails here
            // and is rethrown below as "Couldn't create a stream". requireNonNull gives the
            // missing id case its own message.
            final Map<String, Object> fields = ImmutableMap.<String, Object>builder()
                    .put("title", index.streamTitle())
                    .put("description", index.streamDescription())
                    .put("disabled", false)
                    .put("created_at", DateTime.now(DateTimeZone.UTC))
                    .put("creator_user_id", "admin")
                    .put("matching_type", Stream.MatchingType.DEFAULT.name())
                    .put("remove_matches_from_default_stream", true)
                    .put("index_set_id", Objects.requireNonNull(indexSet.getConfig().id(), "index set ID cannot be null"))
                    .put("is_default_stream", false)
                    .build();

            // A new ObjectId becomes the stream id, and the stream starts with no rules and no
            // outputs.
            final Stream stream = new StreamImpl(new ObjectId(), fields, Collections.emptyList(), Collections.emptySet(), indexSet);
            streamService.save(stream);
            logger.info("Successfully created the stream: <{}/{}>", stream.getId(), stream.getTitle());
        } catch (Exception e) {
            final String message = StringUtils.f("Couldn't create a stream <%s/%s>!", index.streamTitle(), index.streamDescription());
            logger.error(message, e);
            throw new RuntimeException(message, e);
        }
    }

    /**
     * Finds the index set for a prefix. It matches sets whose template type is illuminate_content
     * or absent, and whose regular flag is true or absent. A match with no template type is
     * upgraded to illuminate_content and regular true, then saved, so the next lookup finds it by
     * the explicit type. A match that already has a type is returned unchanged even if its regular
     * flag is absent.
     */
    private Optional<IndexSetConfig> getIndexSetConfig(String indexPrefix) {
        // Also matches older index sets that have no template type or regular flag set yet
        final DBQuery.Query query = DBQuery.and(
                DBQuery.or(
                        DBQuery.is("index_template_type", Optional.of("illuminate_content")),
                        DBQuery.is("index_template_type", Optional.empty())
                ),
                DBQuery.is("index_prefix", indexPrefix),
                DBQuery.or(
                        DBQuery.is("regular", Optional.of(true)),
                        DBQuery.is("regular", Optional.empty())
                )
        );

        final Optional<IndexSetConfig> indexSetConfig = indexSetService.findOne(query);
        if (indexSetConfig.isPresent()) {
            final boolean templateTypeNotSet = !indexSetConfig.get().indexTemplateType().isPresent();
            if (templateTypeNotSet) {
                logger.info("Previous Illuminate index template found [{}/{}]. Setting new [{}] type.",
                        indexSetConfig.get().title(), indexSetConfig.get().indexPrefix(), "illuminate_content");
                final IndexSetConfig updatedIndexSetConfig = indexSetConfig.get()
                        .toBuilder()
                        .indexTemplateType("illuminate_content")
                        .isRegular(true)
                        .build();

                // The saved copy is returned rather than the in-memory one, so callers receive the
                // config as stored.
                return Optional.of(indexSetService.save(updatedIndexSetConfig));
            }
        }

        return indexSetConfig;
    }

    /**
     * Describes one installation: the bundle version to use and the processing and spotlight pack
     * ids selected for it. The sets are kept as given, and toString supplies the text used in
     * installBundle's log lines.
     */
    public static class InstallationRequest {
        private final String bundleVersion;
        private final Set<String> processingPackIds;
        private final Set<String> spotlightPackIds;

        public InstallationRequest(
                String bundleVersion,
                Set<String> processingPackIds,
                Set<String> spotlightPackIds) {
            this.bundleVersion = bundleVersion;
            this.processingPackIds = processingPackIds;
            this.spotlightPackIds = spotlightPackIds;
        }

        public String getBundleVersion() {
            return bundleVersion;
        }

        public Set<String> getProcessingPackIds() {
            return processingPackIds;
        }

        public Set<String> getSpotlightPackIds() {
            return spotlightPackIds;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("bundleVersion", bundleVersion)
                    .add("processingPackIds", processingPackIds)
                    .add("spotlightPackIds", spotlightPackIds)
                    .toString();
        }
    }

    /**
     * Pairs an index set with whether this installation created it. installBundle uses the flag to
     * decide which sets to rotate.
     */
    private static class IndexSetWithMetadata {
        private final IndexSet indexSet;
        private final boolean isNewlyCreated;

        public IndexSetWithMetadata(IndexSet indexSet, boolean isNewlyCreated) {
            this.indexSet = indexSet;
            this.isNewlyCreated = isNewlyCreated;
        }

        public IndexSet getIndexSet() {
            return indexSet;
        }

        public boolean isNewlyCreated() {
            return isNewlyCreated;
        }

        public boolean isNotNewlyCreated() {
            return !isNewlyCreated();
        }
    }
}
