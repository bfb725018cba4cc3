/*
 * Keeps stored detector configurations in step with the OpenSearch anomaly detectors they
 * describe. Definitions are checked and saved through the config service. Enabling a configuration
 * finds or creates the OpenSearch detector by name, records its ID, starts it and stores the state
 * it reports. Disabling stops the detector, deletes it in OpenSearch and stores the default
 * status. Editing an enabled definition stops and deletes the old detector before saving, then
 * creates and starts a fresh one if the saved configuration is still enabled. Status reads that
 * fail are mapped to UNKNOWN instead of being thrown.
 */
package org.zennoren.plugins.securityapp.anomaly;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfigService;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition;
import org.zennoren.plugins.securityapp.anomaly.config.FeatureField;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;
import org.zennoren.plugins.securityapp.anomaly.model.ApiError;
import org.zennoren.plugins.securityapp.anomaly.model.DeleteDetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorProfile;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorStatusResponse;
import org.zennoren.plugins.securityapp.anomaly.model.SearchHit;
import org.zennoren.plugins.securityapp.anomaly.rest.DetectorConfigUpdateRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenSearchAnomalyDetectorService {

    private static final Logger LOG = LoggerFactory.getLogger(OpenSearchAnomalyDetectorService.class);

    private final OpenSearchClient openSearchClient;

    private final DetectorConfigService configService;

    private final DetectorMappingService mappingService;

    @Inject
    public OpenSearchAnomalyDetectorService(final DetectorConfigService detectorConfigService,
            final OpenSearchClient openSearchClient,
            final DetectorMappingService mappingService) {

        this.openSearchClient = openSearchClient;
        this.configService = detectorConfigService;
        this.mappingService = mappingService;
    }

    /**
     * This method and the next three pass straight through to the config service and make no
     * OpenSearch call.
     */
    public DetectorConfig updateCreatedStatus(final DetectorConfig detectorConfig, final String openSearchDetectorId) {
        return this.configService.updateCreatedStatus(detectorConfig, openSearchDetectorId);
    }

    public void updateOpenSearchId(final DetectorConfig config, final String detectorId) {
        this.configService.updateOpenSearchId(config, detectorId);
    }

    public DetectorConfig updateCurrentStatus(final DetectorConfig detectorConfig,
            final String currentStatus, String errorMsg) {
        return this.configService.updateCurrentStatus(detectorConfig, currentStatus, errorMsg);
    }

    public List<DetectorConfig> getConfigurations() {
        return this.configService.getConfigurations();
    }

    /**
     * The lookup uses the stored configuration ID and throws IllegalArgumentException when it is
     * absent. The mutability check runs before anything is stopped or deleted.
     */
    public void deleteDetectorById(final String detectorId) {
        final DetectorConfig config = this.configService.getConfigurationById(detectorId)
                .orElseThrow(() -> {
                    String error = String.format(Locale.ENGLISH, "Could not find a Detector Configuration with ID: '%s'",
                            detectorId);
                    return new IllegalArgumentException(error);
                });
        this.configService.ensureMutability(config);
        deleteDetector(config);
    }

    /**
     * OpenSearch is contacted only when the configuration is marked as created and a detector with
     * its recorded ID still exists. Otherwise only the stored configuration is removed. Stopping
     * here also deletes the OpenSearch detector.
     */
    public void deleteDetector(final DetectorConfig config) {
        if (config.wasCreated() && this.openSearchClient.detectorExists(config.openSearchId())) {
            stopOpenSearchDetector(config);
        }
        this.configService.delete(config);
    }

    /**
     * Same flow as deleteDetector, but the stored record is removed through the immutable path by
     * ID, and there is no mutability check first.
     */
    public void deleteImmutableDetector(final DetectorConfig config) {
        if (config.wasCreated() && this.openSearchClient.detectorExists(config.openSearchId())) {
            stopOpenSearchDetector(config);
        }
        this.configService.deleteImmutable(config.id());
    }

    /**
     * Update existing Detector Definition, Create new OS Detector if previously created.
     * Ignore changes to enabled and status.
     * 
     * @return DetectorDefinition
     */
    public DetectorDefinition updateDetectorDefinition(DetectorDefinition definition, String currentDetectorId) {

        // Validation runs first, so bad input fails before any configuration is read or any
        // detector is stopped.
        validateDetectorCreateUpdate(definition);

        DetectorConfig origConfig = this.configService.getMutableConfigurationById(currentDetectorId)
                .orElseThrow(() -> {
                    String error = String.format(Locale.ENGLISH,
                            "Could not find a mutable Detector Configuration with ID: '%s'",
                            currentDetectorId);
                    return new IllegalArgumentException(error);
                });

        // A name match is allowed only when it is the configuration being edited. Saving with an
        // unchanged name therefore passes, while taking another detector's name is rejected.
        this.configService.getConfigurationByName(definition.name())
                .ifPresent(config -> {
                    if (!Objects.equals(config.id(), origConfig.id())) {
                        String error = String.format(Locale.ENGLISH,
                                "Detector with name '%s' already exists. Detector names must be unique",
                                definition.name());
                        throw new IllegalArgumentException(error);
                    }
                });

        // A running detector must be stopped and deleted before its definition changes. The stop
        // works on a disabled copy, so the status it stores is written against a configuration
        // with enabled set to false.
        if (origConfig.enabled()) {
            final DetectorConfig disabled = origConfig.toBuilder().enabled(false).build();
            final DetectorConfig updatedConfig = stopOpenSearchDetector(disabled);

            // The stop returns the configuration stored by updateCurrentStatus. If that still
            // reports enabled, the update is aborted before the definition is touched.
            if (updatedConfig.enabled()) {
                LOG.error("Unable to stop detector '{}'", origConfig.name());
                throw new IllegalStateException("Unable to stop OpenSearch Anomaly Detector. " + origConfig.name());
            }
        }

        // The new definition is applied to the configuration as it was loaded, not to the disabled
        // copy used for stopping.
        final DetectorConfig withNewDef = origConfig.withDefinition(definition);
        DetectorConfig updatedConfig = this.configService.updateDetectorDefinition(withNewDef);

        // When the saved configuration comes back enabled, a new OpenSearch detector is built from
        // the new definition, created, started, and its ID recorded.
        if (updatedConfig.enabled()) {
            final AnomalyDetector detector = this.mappingService.mapConfigToDetector(updatedConfig);
            final DetectorConfig enabled = updatedConfig.toBuilder().enabled(true).build();
            updatedConfig = createAndStartDetector(detector, enabled);
        }

        return DetectorMappingService.mapConfigToDefinition(updatedConfig);
    }

    /**
     * Update Detector Status (Enabled/Disabled) in OpenSearch and the stored configuration
     * 
     * @param request {@link DetectorConfigUpdateRequest}
     * @return {@link DetectorConfig}
     */
    public DetectorConfig updateDetectorStatus(final DetectorConfig detectorConfig,
            final DetectorConfigUpdateRequest request) {

        // The copy carries the requested flag. Enabling finds or creates the OpenSearch detector
        // and then starts it. Disabling stops it and deletes it from OpenSearch.
        final DetectorConfig config = detectorConfig.toBuilder().enabled(request.enabled()).build();
        final DetectorConfig response;

        if (request.enabled()) {
            response = createIfNeededAndStartDetector(config);
        } else {
            response = stopOpenSearchDetector(config);
        }

        return response;
    }

    /**
     * Resolves the configuration from the request ID, throwing IllegalArgumentException if it is
     * unknown, and then follows the same enable or disable path.
     */
    public DetectorConfig updateDetectorStatus(final DetectorConfigUpdateRequest request) {
        final DetectorConfig config = this.configService.getConfigurationById(request.id())
                .orElseThrow(() -> {
                    final String error = String.format(Locale.ENGLISH, "Anomaly Detector '%s' not found.", request.id());
                    return new IllegalArgumentException(error);
                });
        return updateDetectorStatus(config, request);
    }

    /**
     * Builds a request with enabled set to true, so this always takes the find-or-create-and-start
     * path.
     */
    public DetectorConfig startDetector(final DetectorConfig config) {
        final DetectorConfig enabled = config.toBuilder().enabled(true).build();
        final DetectorConfigUpdateRequest request = DetectorConfigUpdateRequest.Builder.builder()
                .enabled(enabled.enabled()).id(config.id()).build();
        return updateDetectorStatus(enabled, request);
    }

    /**
     * Used when the detector has already been mapped from the configuration, which avoids mapping
     * it a second time.
     */
    private DetectorConfig createAndStartDetector(final AnomalyDetector detector, final DetectorConfig config) {
        final DetectorConfig updatedConfig = createDetector(config, detector);
        return startOpenSearchDetector(updatedConfig);
    }

    /**
     * Create new Detector Definition
     * 
     * @return DetectorDefinition
     */
    public DetectorDefinition createDetectorDefinition(final DetectorDefinition definition) {

        // Creating a definition only validates it, checks that the name is unused and saves the
        // configuration. No OpenSearch detector is created here.
        validateDetectorCreateUpdate(definition);
        this.configService.getConfigurationByName(definition.name())
                .ifPresent(config -> {
                    final String error = String.format(Locale.ENGLISH,
                            "Detector with name '%s' already exists. Detector names must be unique",
                            definition.name());
                    throw new IllegalArgumentException(error);
                });

        final DetectorConfig savedConfig = this.configService.saveDetectorConfiguration(definition);
        return DetectorMappingService.mapConfigToDefinition(savedConfig);
    }

    /**
     * Rules: interval and window delay must each be at least 1 minute, and shingle size must be
     * within 1..60 (0 and 61 fail, 1 and 60 pass). There must be at least one feature, and each
     * feature needs a non-null, non-empty name, field and operation. The first rule broken is the
     * one reported.
     */
    private void validateDetectorCreateUpdate(final DetectorDefinition definition) throws IllegalArgumentException {
        assertValidCategoryFields(definition.categoryField());

        if (definition.detectorIntervalMinutes() < 1) {
            throw new IllegalArgumentException("The Detector Interval cannot be less than 1 minute.");
        }

        if (definition.windowDelayMinutes() < 1) {
            throw new IllegalArgumentException("The Window Delay cannot be less than 1 minute.");
        }

        if (definition.shingleSize() < 1 || definition.shingleSize() > 60) {
            throw new IllegalArgumentException("The Shingle Size must be a value between 1 and 60.");
        }

        if (definition.featureFields().isEmpty()) {
            throw new IllegalArgumentException("A Feature is required.");
        }

        for (final FeatureField featureField : definition.featureFields()) {
            if (StringUtils.isEmpty(featureField.featureName())) {
                throw new IllegalArgumentException("A Feature Name is required.");
            }

            if (StringUtils.isEmpty(featureField.fieldName())) {
                throw new IllegalArgumentException("A Feature Field is required.");
            }

            if (StringUtils.isEmpty(featureField.operation())) {
                throw new IllegalArgumentException("A Feature Operation is required.");
            }
        }
    }

    /**
     * Every element whose count is above one is collected, so each copy shows up in the message.
     * For example, ["ip","ip","host"] reports "ip,ip". Duplicates are checked before blanks, so
     * ["",""] is reported as duplicates. isBlank treats null, empty and whitespace-only entries as
     * blank.
     */
    private static void assertValidCategoryFields(final List<String> categoryFields) {
        final String duplicates = categoryFields.stream()
                .filter(e -> Collections.frequency(categoryFields, e) > 1)
                .collect(Collectors.joining(","));
        if (!duplicates.isEmpty()) {
            throw new IllegalArgumentException("Duplicate Category Fields found: " + duplicates);
        }
        final long blanks = categoryFields.stream().filter(StringUtils::isBlank).count();
        if (blanks > 0) {
            throw new IllegalArgumentException("Blank Category Fields found.");
        }
    }

    /**
     * Create the OpenSearch detector for the given {@link DetectorConfig} and record its ID in the configuration.
     * 
     * @param detectorConfig
     */
    public DetectorConfig createDetector(final DetectorConfig detectorConfig) {

        // Maps the configuration to an OpenSearch detector body and then creates it through the
        // private overload.
        final AnomalyDetector detector = this.mappingService.mapConfigToDetector(detectorConfig);
        return createDetector(detectorConfig, detector);
    }

    private DetectorConfig createDetector(final DetectorConfig detectorConfig, final AnomalyDetector detector) {

        // The detector is created in OpenSearch first, and the returned ID is then stored in the
        // configuration, which also marks it as created. A null result from that update is turned
        // into IllegalStateException.
        final DetectorResponse response = this.openSearchClient.createAnomalyDetector(detector);
        // update detector config with OS detector id to map to!
        final DetectorConfig updated = this.configService.updateCreatedStatus(detectorConfig, response.id());

        if (updated == null) {
            final String error = String.format(Locale.ENGLISH,
                    "Unable to update configuration status for '%s'",
                    detectorConfig.name());
            throw new IllegalStateException(error);
        }

        return updated;
    }

    private DetectorConfig createIfNeededAndStartDetector(final DetectorConfig config) {
        final DetectorConfig latestConfig = getOrCreateDetector(config);
        return startOpenSearchDetector(latestConfig);
    }

    /**
     * A detector that already exists in OpenSearch under the same name is reused by recording its
     * ID, instead of creating a second detector with that name.
     */
    private DetectorConfig getOrCreateDetector(final DetectorConfig config) {

        final Optional<SearchHit> optHit = this.openSearchClient.findDetectorByName(config.name());
        final DetectorConfig latestConfig;
        
        if (optHit.isPresent()) {
            final String detectorId = optHit.get().id();
            latestConfig = this.configService.updateCreatedStatus(config, detectorId);
        } else {
            latestConfig = createDetector(config);
        }

        return latestConfig;
    }

    private DetectorConfig startOpenSearchDetector(final DetectorConfig config) {

        // The start call is made only when the current status is not enabled, so a running
        // detector is not started twice. An error in the start response is thrown as
        // IllegalStateException carrying its reason.
        final AnomalyDetectorStatus preStartStatus = getCurrentStatus(config.openSearchId());

        if (!preStartStatus.isEnabled()) {

            final DetectorStatusResponse statusResponse = this.openSearchClient.startDetector(config.openSearchId());

            if (statusResponse.error() != null) {
                final ApiError.Error error = statusResponse.error();
                throw new IllegalStateException(error.reason());
            }
        }

        // The status is read again after starting and stored with an empty error message, so the
        // saved state reflects what OpenSearch reports rather than the request.
        final AnomalyDetectorStatus currentState = getCurrentStatus(config.openSearchId());

        return this.configService.updateCurrentStatus(config, currentState.name(), "");
    }

    /**
     * Fetches the detector profile and maps its state name to a status. Client exceptions and
     * IllegalArgumentException both yield UNKNOWN instead of propagating.
     */
    public AnomalyDetectorStatus getCurrentStatus(final String detectorId) {
        try {
            final DetectorProfile profile = this.openSearchClient.getDetectorProfile(detectorId, false);
            return AnomalyDetectorStatus.getByNameOrDefault(profile.state());
        } catch (OpenSearchClientException ignore) {
            return AnomalyDetectorStatus.UNKNOWN;
        } catch (IllegalArgumentException ignore) {
            return AnomalyDetectorStatus.UNKNOWN;
        }
    }

    private DetectorConfig stopOpenSearchDetector(final DetectorConfig config) {

        final String detectorId;

        // With no recorded ID, the detector is looked up by name. If none is found, the helper has
        // already stored the configuration as disabled with a sync error, and that stored result
        // is returned without any stop or delete.
        if (config.openSearchId() == null) {
            final DetectorConfig latestConfig = getConfigWithValidOpenSearchIdOrUpdatedWithBadState(config);

            if (latestConfig.openSearchId() == null) {
                // no OpenSearch detector could be found; the configuration was stored as
                // disabled, so there is nothing left to stop

                return latestConfig;
            }

            detectorId = latestConfig.openSearchId();
        } else {
            detectorId = config.openSearchId();
        }

        // The detector is stopped before it is deleted. A not-found delete counts as success, so a
        // detector that was already removed still ends with the default status stored against the
        // passed configuration.
        stopEnabledDetector(detectorId);

        final DeleteDetectorResponse deleteResponse = this.openSearchClient.deleteDetectorById(detectorId);

        if (deleteResponse.isNotFound() || deleteResponse.isDeleted()) {

            return this.configService.updateCurrentStatus(config, DetectorMappingService.DEFAULT_STATUS, "");
        }

        LOG.error("Unable to stop detector");
        throw new IllegalStateException("Unable to stop detector");
    }

    /**
     * A name match yields a copy carrying the found ID, which is not persisted. With no match, the
     * configuration is saved as disabled and not created, with UNKNOWN status and a "Sync Error"
     * message, so it no longer points at a missing detector.
     */
    private DetectorConfig getConfigWithValidOpenSearchIdOrUpdatedWithBadState(final DetectorConfig config) {

        final Optional<SearchHit> hit = this.openSearchClient.findDetectorByName(config.name());

        if (hit.isPresent()) {
            // remember the ID of the one we want to delete.
            return config.toBuilder().openSearchId(hit.get().id()).build();
        } else {
            // something bad happened; saved configuration expects there to be an OpenSearch
            // Detector that does not exist
            final DetectorConfig bad = config.toBuilder().enabled(false).wasCreated(false).build();
            return this.configService.updateCurrentStatus(bad,
                    AnomalyDetectorStatus.UNKNOWN.name(), "Sync Error");
        }
    }

    /**
     * The stop call is made only when the current status reports enabled. A stopped detector, or
     * one whose status cannot be read as enabled, goes straight on to deletion. A stop error is
     * logged and thrown as IllegalStateException.
     */
    private void stopEnabledDetector(final String detectorId) {

        final AnomalyDetectorStatus preStopStatus = getCurrentStatus(detectorId);

        if (preStopStatus.isEnabled()) {

            final DetectorStatusResponse statusResponse = this.openSearchClient.stopDetector(detectorId);

            if (statusResponse.error() != null) {
                final ApiError.Error error = statusResponse.error();
                LOG.error("Unable to stop detector. {}", error.reason());
                throw new IllegalStateException(error.reason());
            }
        }
    }
}
