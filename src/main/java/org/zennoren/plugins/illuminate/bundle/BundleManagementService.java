/*
 * Manages Illuminate bundles end to end: an uploaded zip is buffered, validated and checked for a
 * duplicate version, then stored in the file service and recorded through BundleDao, and bundles
 * can also be listed, searched by pack text, deleted, switched to active, or have packs installed
 * and uninstalled. The five mutating operations (upload, delete, enableBundle,
 * installPacksForBundle, uninstallPacksForBundle) first call checkDevelopmentMode, so they all
 * fail while development mode is on. Switching bundles and changing packs run inside
 * suspendProcessingAndExecute, which pauses message processing, runs the work, then restarts
 * Illuminate processing and resumes message processing. Read-only lookups are not gated and run
 * without any pause.
 */
package org.zennoren.plugins.illuminate.bundle;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.inject.Named;
import javax.ws.rs.NotFoundException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.zennoren.plugins.files.FileOperationException;
import org.zennoren.plugins.files.FileService;
import org.zennoren.plugins.files.impl.GridFSFileService;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentValidator;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.content.ProductionBundleContentFactory;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.bundle.dao.ProcessingPackRecord;
import org.zennoren.plugins.illuminate.bundle.dao.SpotlightPackRecord;
import org.zennoren.plugins.illuminate.installation.BundleInstallationException;
import org.zennoren.plugins.illuminate.installation.BundleInstaller;
import org.zennoren.plugins.illuminate.processing.control.ClusterProcessingControlFactory;
import org.zennoren.plugins.illuminate.rest.PackRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.graylog2.shared.utilities.StringUtils.f;

public class BundleManagementService {
    private static final Logger logger = LoggerFactory.getLogger(BundleManagementService.class);
    /**
     * Passed as the content type of every bundle file saved by upload.
     */
    private static final String CONTENT_TYPE_ZIP = "zip";
    /**
     * Used both as the warning logged and as the exception message, so logs and callers see the
     * same text.
     */
    private static final String DEV_MODE_MESSAGE = "Illuminate bundle management from the UI is disabled while in Development Mode";

    private final BundleDao bundleDao;
    /**
     * Injected as the GridFS implementation but held through the FileService interface; save,
     * setAdditionalMetadata and delete are the only calls made on it.
     */
    private final FileService fileService;
    private final BundleInstaller bundleInstaller;
    private final ProductionBundleContentFactory productionBundleContentFactory;
    private final ClusterProcessingControlFactory clusterProcessingControlFactory;
    private final BundleContentValidator bundleContentValidator;
    /**
     * When false, installPacksForBundle still marks packs enabled in the database but skips
     * BundleInstaller.installBundle and logs a warning instead.
     */
    private final boolean elasticSearchInstallationEnabled;
    /**
     * When true, checkDevelopmentMode throws at the start of every mutating public method, before
     * any database or file work happens.
     */
    private final boolean developmentModeEnabled;

    @Inject
    BundleManagementService(BundleDao bundleDao,
                            GridFSFileService gridFSFileService,
                            BundleInstaller bundleInstaller,
                            ProductionBundleContentFactory productionBundleContentFactory,
                            ClusterProcessingControlFactory clusterProcessingControlFactory,
                            BundleContentValidator bundleContentValidator,
                            @Named("illuminate_elasticsearch_installation_enabled") boolean elasticSearchInstallationEnabled,
                            @Named("illuminate_development_mode_enabled") boolean developmentModeEnabled) {
        this.bundleDao = bundleDao;
        this.fileService = gridFSFileService;
        this.bundleInstaller = bundleInstaller;
        this.productionBundleContentFactory = productionBundleContentFactory;
        this.clusterProcessingControlFactory = clusterProcessingControlFactory;
        this.bundleContentValidator = bundleContentValidator;
        this.elasticSearchInstallationEnabled = elasticSearchInstallationEnabled;
        this.developmentModeEnabled = developmentModeEnabled;
    }

    /**
     * Reads the whole stream, builds and validates the bundle content, and rejects a duplicate
     * version before anything is written. It then saves the file and the record, and returns the
     * saved record.
     */
    public BundleRecord upload(@Nonnull String fileName, @Nonnull InputStream bundleZip) throws BundleOperationException {
        checkDevelopmentMode();

        // The whole archive is held in memory; the same byte array supplies the logged size and is
        // wrapped again in a ByteArrayInputStream for saving.
        final byte[] bundleFile = readBundleFile(bundleZip);
        BundleContent bundleContent = productionBundleContentFactory.create(bundleFile);
        bundleContentValidator.validate(bundleContent);
        final BundleMetadata bundleMetadata = bundleContent.readMetadata();

        logger.debug("Received a bundle upload request. Bundle id: {}, bundle version: {}, file name: {}, size: {} bytes",
                bundleMetadata.bundle().id(), bundleMetadata.bundle().version(), fileName, bundleFile.length);

        // Runs before the file save, so an upload with an existing version throws without leaving
        // a stored file behind.
        validateBundleVersion(bundleMetadata);

        // Save the bundle file data first and mark it as 'temporary'. If we are successful in saving the
        // records in the database, we can modify the metadata to remove the temporary flag.
        final String bundleFileId = fileService.save(
                new ByteArrayInputStream(bundleFile),
                fileName,
                CONTENT_TYPE_ZIP,
                ImmutableMap.of("temporary", true)
        );

        logger.debug("Saving bundle {} version {}", bundleMetadata.bundle().id(), bundleMetadata.bundle().version());

        // Pack records are built from the metadata with every processing and spotlight pack
        // disabled; packs are only turned on later through installPacksForBundle or enableBundle.
        final BundleRecord newBundleRecord = bundleDao.save(BundleRecord.builder()
                .id(new ObjectId())
                .bundleId(bundleMetadata.bundle().id())
                .version(bundleMetadata.bundle().version())
                .title(bundleMetadata.bundle().title())
                .description(bundleMetadata.bundle().description())
                .fileId(bundleFileId)
                .enabled(bundleDao.countTotalBundles() == 0)
                .packs(bundleMetadata.packs().stream()
                        .map(p -> ProcessingPackRecord.builder()
                                .packId(p.id())
                                .title(p.title())
                                .description(p.description())
                                .isCore(p.isCore())
                                .enabled(false)
                                .requiredIndices(p.requiredIndices() == null ? ImmutableSet.of() : p.requiredIndices())
                                .build())
                        .collect(Collectors.toList()))
                .spotlightPacks(bundleMetadata.spotlightPacks() != null
                        ? bundleMetadata.spotlightPacks().stream()
                        .map(p -> SpotlightPackRecord.builder()
                                .packId(p.id())
                                .description(p.description())
                                .title(p.title())
                                .enabled(false)
                                .packPath(p.path())
                                .requiredProcessingPacks(p.requirements())
                                .isCore(p.isCore())
                                .build())
                        .collect(Collectors.toList())
                        : new ArrayList<>())
                .build());

        // Mark the bundle file as permanent
        fileService.setAdditionalMetadata(bundleFileId, ImmutableMap.of("temporary", false));

        return newBundleRecord;
    }

    /**
     * Refuses to remove the enabled bundle, then deletes the stored file before the database
     * record.
     */
    public void delete(String version) throws BundleNotFoundException, BundleEnabledException, BundleOperationException{
        checkDevelopmentMode();

        final BundleRecord bundle = bundleDao.readOneByVersion(version)
                .orElseThrow(() -> new BundleNotFoundException(f("A bundle with version [%s] could not be not found.", version)));

        if (bundle.enabled()) {
            throw new BundleEnabledException(f("Bundle version [%s] is enabled. Enabled bundle cannot be deleted.", version));
        }

        // A failed file deletion is only logged, so the database record is still removed.
        try {
            fileService.delete(bundle.fileId());
        } catch (FileOperationException e) {
            logger.warn("Error deleting file [{}] for bundle version [{}].", bundle.fileId(), version);
        }

        // A zero count from the DAO is not treated as an error; the method just returns without
        // logging success.
        if (bundleDao.delete(bundle.id().toHexString()) > 0) {
            logger.info("Deleted bundle version [{}] successfully.", version);
        }
    }

    /**
     * Wraps any IOException from the stream in a BundleOperationException, keeping the cause.
     */
    private byte[] readBundleFile(InputStream fileStream) {
        try {
            return IOUtils.toByteArray(fileStream);
        } catch (IOException e) {
            throw new BundleOperationException("Failed reading bundle's input stream!", e);
        }
    }

    /**
     * Throws when any stored bundle already has the uploaded version string. For example,
     * uploading version "1.2" a second time finds a count of 1 and is rejected.
     */
    private void validateBundleVersion(BundleMetadata bundleMetadata) {
        final String bundleVersion = bundleMetadata.bundle().version();
        final long count = bundleDao.countBundlesByVersion(bundleVersion);
        if (count > 0) {
            logger.warn("Bundle version '{}' already exists", bundleVersion);
            throw new BundleOperationException(f("Bundle version '%s' already exists", bundleVersion));
        }
    }

    public List<BundleRecord> listManagedBundles() {
        return bundleDao.readAll();
    }

    /**
     * Returns an empty Optional when no record has this version; callers decide which exception to
     * raise.
     */
    public Optional<BundleRecord> findBundleByVersion(String version) {
        return bundleDao.readOneByVersion(version);
    }

    /**
     * Fails with IllegalArgumentException for an unknown version, then keeps only the packs whose
     * title or description contains the query.
     */
    public List<PackRecord> searchBundlePacksByVersion(String version, String query) {
        final BundleRecord bundleByVersion = findBundleByVersion(version)
                .orElseThrow(() -> new IllegalArgumentException(f("No bundle with version '%s' found in the system!", version)));

        final List<PackRecord> records = getPackRecordList(bundleByVersion);
        return records.stream()
                .filter(p -> filter(p, query))
                .collect(Collectors.toList());
    }

    /**
     * A null or empty query matches every pack. Otherwise the match is a case-insensitive
     * substring test using English lower-casing; for example, "fire" matches a title "Firewall
     * Events".
     */
    private boolean filter(PackRecord packRecord, String query) {
        return StringUtils.isEmpty(query)
                || packRecord.title().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))
                || packRecord.description().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH));
    }

    /**
     * An unknown version throws NotFoundException before processing is paused, so a bad request
     * never interrupts message flow.
     */
    public void enableBundle(String version, String authorizationToken) throws BundleOperationException {
        checkDevelopmentMode();
        // Validate whether the selected bundle exists in the system or not.
        final BundleRecord newBundle = findBundleByVersion(version)
                .orElseThrow(() -> new NotFoundException(f("Bundle with version '%s' not found in the system!",
                        version)));

        logger.debug("Requested to enable bundle version '{}'", version);
        suspendProcessingAndExecute(authorizationToken, () -> {
                    // Read inside the paused section so the bundle that is active at switch time
                    // is the one whose enabled packs get carried over.
                    Optional<BundleRecord> activeBundle = bundleDao.getActiveBundle();
                    Set<String> activeProcessingPackIds = new HashSet<>();
                    Set<String> activeSpotlightPackIds = new HashSet<>();
                    if (activeBundle.isPresent()) {
                        final BundleRecord bundle = activeBundle.get();
                        activeProcessingPackIds = bundle
                                .packs()
                                .stream()
                                .filter(ProcessingPackRecord::enabled)
                                .map(ProcessingPackRecord::packId)
                                .collect(Collectors.toCollection(HashSet::new));
                        final Set<SpotlightPackRecord> activeSpotlightPacks = bundle
                                .spotlightPacks()
                                .stream()
                                .filter(SpotlightPackRecord::enabled)
                                .collect(Collectors.toSet());
                        activeSpotlightPackIds =
                                activeSpotlightPacks
                                        .stream()
                                        .map(SpotlightPackRecord::packId)
                                        .collect(Collectors.toSet());
                        // Content packs of the old bundle's enabled spotlight packs are removed
                        // before the switch; only the spotlight ids are reinstalled afterwards.
                        bundleInstaller.uninstallContentPacksForSpotlights(activeSpotlightPacks);

                        // Check whether Lookup Tables and Data Adapters need to be migrated
                        bundleInstaller.handleNewBundleLookupEntities(bundle, newBundle);

                        logger.debug("Active bundle found with active processing packs: {} and active spotlight packs: {}", activeProcessingPackIds, activeSpotlightPackIds);
                    }

                    // Disabling first and then enabling by version leaves the requested bundle as
                    // the active one.
                    bundleDao.disableActiveBundle();
                    bundleDao.enableBundle(version);

                    // Re-reading confirms the switch took effect; if no bundle is active now,
                    // BundleInstallationException is thrown inside the paused section.
                    BundleRecord newlyActiveBundle = bundleDao.getActiveBundle().orElseThrow(BundleInstallationException::noActiveBundleFound);

                    // When the new bundle has no spotlight packs, carried-over spotlight ids are
                    // dropped, while processing pack ids are still carried over.
                    if (newlyActiveBundle.spotlightPacks().isEmpty()) {
                        activeSpotlightPackIds = Collections.emptySet();
                    }
                    // Example: old bundle had processing pack "a" and spotlight "s" enabled, and
                    // the new bundle has spotlight packs. Both ids are marked enabled on the new
                    // version and content is installed for "s". Processing ids are only marked
                    // here, with no installer call.
                    if (!activeProcessingPackIds.isEmpty() || !activeSpotlightPackIds.isEmpty()) {
                        // Need to reinstall all active packs
                        bundleDao.markPacksAsEnabled(version, activeProcessingPackIds, activeSpotlightPackIds);
                        if (!activeSpotlightPackIds.isEmpty()) {
                            bundleInstaller.installContentPacksForSpotlightIds(activeSpotlightPackIds);
                        }
                    }
                }
        );
    }

    /**
     * Narrows the requested ids to those not already enabled, then marks them enabled and, when
     * Elasticsearch installation is on, installs them for bundleVersion while processing is
     * paused.
     */
    public void installPacksForBundle(String bundleVersion, Set<String> processingPackIds, Set<String> spotlightPackIds, String authorizationToken) throws BundleOperationException {
        checkDevelopmentMode();

        // Already-enabled ids are taken from the active bundle's records, whatever bundleVersion
        // names.
        Optional<BundleRecord> activeBundle = bundleDao.getActiveBundle();
        Set<String> spotlightPacksToInstall;
        Set<String> processingPacksToInstall;
        if (activeBundle.isPresent()) {
            List<SpotlightPackRecord> spotlightPackRecords = activeBundle.get().spotlightPacks();
            List<ProcessingPackRecord> processingPackRecords = activeBundle.get().packs();
            // Example: request {"x","y"} with "x" already enabled on the active bundle gives
            // {"y"}. If the active bundle has no spotlight records or the request is empty, the
            // request passes through unchanged.
            if (!spotlightPackRecords.isEmpty() && !spotlightPackIds.isEmpty()) {
                Set<String> enabledSpotlightPackIds = spotlightPackRecords.stream().filter(SpotlightPackRecord::enabled).map(SpotlightPackRecord::packId).collect(Collectors.toSet());
                spotlightPacksToInstall = spotlightPackIds.stream().filter(id -> !enabledSpotlightPackIds.contains(id)).collect(Collectors.toSet());
            } else {
                spotlightPacksToInstall = spotlightPackIds;
            }
            if (!processingPackRecords.isEmpty() && !processingPackIds.isEmpty()) {
                Set<String> enabledProcessingPackIds = processingPackRecords.stream().filter(ProcessingPackRecord::enabled).map(ProcessingPackRecord::packId).collect(Collectors.toSet());
                processingPacksToInstall = processingPackIds.stream().filter(id -> !enabledProcessingPackIds.contains(id)).collect(Collectors.toSet());
            } else {
                processingPacksToInstall = processingPackIds;
            }
        } else {
            // With no active bundle nothing can already be enabled, so every requested id is used.
            spotlightPacksToInstall = spotlightPackIds;
            processingPacksToInstall = processingPackIds;
        }
        logger.debug("Requested to enable processing packs {} and spotlight packs {} for version '{}'", processingPackIds, spotlightPackIds, bundleVersion);
        suspendProcessingAndExecute(authorizationToken, () -> {
            // Packs are marked enabled before installation runs; the installer receives the same
            // narrowed sets.
            bundleDao.markPacksAsEnabled(bundleVersion, processingPacksToInstall, spotlightPacksToInstall);
            if (elasticSearchInstallationEnabled) {
                bundleInstaller.installBundle(new BundleInstaller.InstallationRequest(bundleVersion, processingPacksToInstall, spotlightPacksToInstall));
            } else {
                logger.warn("Illuminate Elasticsearch installation is disabled. Skipping automated Elasticsearch installation steps.");
            }
        });
    }

    /**
     * Creates a control for the given token and pauses processing. If pausing fails, it tries to
     * resume and rethrows without running the action. Once paused, the finally block restarts
     * Illuminate processing and resumes message processing even when the action throws.
     */
    private void suspendProcessingAndExecute(String authorizationToken, Runnable action) {
        // Pause Graylog message processing and wait until the output buffers are empty before running the action.
        ClusterProcessingControlFactory.ClusterProcessingControl clusterProcessingControl = clusterProcessingControlFactory.create(authorizationToken);
        try {
            clusterProcessingControl.pauseGraylogMessageProcessingAndWaitForEmptyOutputBuffers();
        } catch (Exception e) {
            logger.warn("Graylog message processing failed to pause! Attempting to resume and skipping action execution");
            tryResumingMessageProcessing(clusterProcessingControl);
            throw e;
        }
        try {
            action.run();
        } finally {
            // Restart comes before resume, and both helpers only log their own RuntimeExceptions,
            // so an exception from the action is the one that propagates.
            tryRestartingIlluminateProcessing(clusterProcessingControl);
            tryResumingMessageProcessing(clusterProcessingControl);
        }
    }

    /**
     * Catches only RuntimeException; a restart failure is logged with its stack trace and does not
     * stop the resume step that follows.
     */
    private void tryRestartingIlluminateProcessing(ClusterProcessingControlFactory.ClusterProcessingControl control) {
        try {
            control.restartIlluminateProcessing();
        } catch (RuntimeException e) {
            logger.warn("Illuminate processing restart failed!", e);
        }
    }

    /**
     * Also used on the pause-failure path, where swallowing its error lets the original pause
     * exception reach the caller.
     */
    private void tryResumingMessageProcessing(ClusterProcessingControlFactory.ClusterProcessingControl control) {
        try {
            control.resumeGraylogMessageProcessing();
        } catch (RuntimeException e) {
            logger.warn("Graylog message processing failed to resume!", e);
        }
    }

    /**
     * Empty id sets skip the matching installer call, but markPacksAsDisabled still runs with both
     * sets.
     */
    public void uninstallPacksForBundle(String bundleVersion, Set<String> processingPackIds, Set<String> spotlightPackIds, String authorizationToken) throws BundleOperationException {
        checkDevelopmentMode();
        logger.debug("Requested to disable processing packs {} and spotlight packs {} for version '{}'", processingPackIds, spotlightPackIds, bundleVersion);

        suspendProcessingAndExecute(authorizationToken, () -> {
            // Spotlight content packs are removed before lookup-table entities, and the records
            // are marked disabled only after both installer steps return.
            if (!spotlightPackIds.isEmpty()) {
                bundleInstaller.uninstallContentPacksForSpotlightIds(spotlightPackIds);
            }
            if (!processingPackIds.isEmpty()) {
                bundleInstaller.uninstallLookupTableDbEntities(bundleVersion, processingPackIds);
            }
            bundleDao.markPacksAsDisabled(bundleVersion, processingPackIds, spotlightPackIds);
        });
    }

    /**
     * The message is logged as a warning and also thrown, so callers get a
     * BundleOperationException rather than a silent no-op.
     */
    private void checkDevelopmentMode() throws BundleOperationException {
        if (developmentModeEnabled) {
            logger.warn(DEV_MODE_MESSAGE);
            throw new BundleOperationException(DEV_MODE_MESSAGE);
        }
    }

    /**
     * Flattens a bundle into one list with all processing packs first, typed "PROCESSING" with
     * empty requirements, then spotlight packs typed "SPOTLIGHT" with their required processing
     * pack ids.
     */
    public List<PackRecord> getPackRecordList(BundleRecord bundle) {
        List<PackRecord> packs = bundle.packs().stream()
                .map(p -> PackRecord.builder()
                        .type("PROCESSING")
                        .description(p.description())
                        .enabled(p.enabled())
                        .packId(p.packId())
                        .isCore(p.isCore())
                        .title(p.title())
                        .requirements(new ArrayList<>())
                        .build())
                .collect(Collectors.toList());
        packs.addAll(bundle.spotlightPacks().stream()
                .map(p -> PackRecord.builder()
                        .type("SPOTLIGHT")
                        .description(p.description())
                        .enabled(p.enabled())
                        .packId(p.packId())
                        .isCore(p.isCore())
                        .title(p.title())
                        .requirements(p.requiredProcessingPacks())
                        .build())
                .collect(Collectors.toList()));
        return packs;
    }
}
