/*
 * A REST resource under ad/detectors for reading, creating, updating and deleting anomaly detector
 * definitions, reading their profiles and stored configs, searching their anomalies and changing
 * their status. Each endpoint delegates to one of three injected collaborators: a config store, an
 * OpenSearch client, or a detector service. Each endpoint then turns the exceptions it catches
 * into HTTP errors: Mongo and client failures become 500, IllegalArgumentException becomes 400,
 * and a missing config becomes 404. Before doing any work, the write endpoints check a feature
 * flag, and most endpoints also check that the OpenSearch anomaly plugin is present.
 * Authentication, a Security license and per-method permissions are enforced through annotations
 * before any method body runs.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.mongodb.MongoException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.SecurityAppPermissions;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchAnomalyDetectorService;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchClient;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchClientException;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfigService;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalySearchResults;
import org.zennoren.plugins.securityapp.anomaly.model.ApiError;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorProfile;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.featureflag.FeatureFlags;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "SecurityApp/AnomalyDetector", description = "Resource for OpenSearch Anomaly Detectors", tags = "cloud")
@Path("ad/detectors")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
@RequiresLicense(
        message = "Could not retrieve Anomaly Detection configuration. A valid Security license was not found.",
        subject = "/license/security"
)
public class DetectorResource extends RestResource implements PluginRestResource {

    private static final Logger LOG = LoggerFactory.getLogger(DetectorResource.class);

    private final DetectorConfigService configService;
    private final OpenSearchClient openSearchClient;
    private final OpenSearchAnomalyDetectorService detectorService;
    private final FeatureFlags featureFlags;

    /**
     * The feature flag checked by assertFeatureFlagIsOn; only the create, update and delete
     * endpoints consult it.
     */
    private final static String FEATURE_FLAG_NAME = "anomaly_detection_customization";

    @Inject
    public DetectorResource(DetectorConfigService configService,
                            OpenSearchClient openSearchClient,
                            OpenSearchAnomalyDetectorService detectorService,
                            FeatureFlags featureFlags) {
        this.configService = configService;
        this.openSearchClient = openSearchClient;
        this.detectorService = detectorService;
        this.featureFlags = featureFlags;
    }

    @GET
    @Path("/config/{id}")
    @ApiOperation("Fetch a Detector Definition by name")
    @RequiresPermissions(SecurityAppPermissions.ANOMALY_CONFIGURATION_READ)
    public DetectorConfig getDetectorConfigById(@ApiParam("id") @PathParam("id") String detectorId) {
        DetectorConfig config;
        try{
            // An empty Optional is turned into a NotFoundException, which gives a 404. That
            // exception is not a MongoException, so it passes through the catch below untouched.
            config = configService.getConfigurationById(detectorId)
                    .orElseThrow(() -> {
                        final String error = String.format(Locale.ENGLISH, "Detector config with ID '%s' was not found", detectorId);
                        return new NotFoundException(error);
                    });
        } catch (MongoException e){
            // Only store failures reach this point; they are logged with their stack trace and
            // reported as a 500 with a fixed message.
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error querying detector config", Response.Status.INTERNAL_SERVER_ERROR);
        }
        return config;
    }

    @DELETE
    @Path("/config/{id}")
    @ApiOperation(value = "Delete Anomaly Detector config.")
    @AuditEvent(type = "graylog_security:anomaly_definition:delete")
    @RequiresPermissions(SecurityAppPermissions.ANOMALY_CONFIGURATION_EDIT)
    public void deleteDetector(@ApiParam("id") @PathParam("id") String id) {
        // The flag is checked before the plugin, so when both are missing the caller sees the
        // feature-disabled error.
        assertFeatureFlagIsOn();
        checkForPlugin();

        // The service performs the deletion; this method only maps its three failure kinds to HTTP
        // errors.
        try {
            detectorService.deleteDetectorById(id);
        } catch (OpenSearchClientException e){
            final String rootMsg = "Unable to delete Anomaly Detector. ";
            LOG.error(e.getMessage(), e);
            final Optional<ApiError> optError = e.getApiError();
            // Uses the OpenSearch root-cause reason when the exception carries a parsed ApiError,
            // and otherwise falls back to the exception message. Either way the result is prefixed
            // with "Unable to delete Anomaly Detector. ".
            final String error = optError.isPresent()
                    ? optError.get().getRootCauseReason()
                    : e.getMessage();
            throw new ServerErrorException(rootMsg + error, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalStateException e){
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Unexpected error occurred while deleting Detector", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException e){
            LOG.error(e.getMessage(), e);
            // The exception message is passed through as the 400 body, so it should describe the
            // bad input.
            throw new BadRequestException(e.getMessage());
        }
    }

    @PUT
    @Path("/config/{id}")
    @ApiOperation(value = "Update an existing Anomaly Detector config.")
    @AuditEvent(type = "graylog_security:anomaly_definition:update")
    @RequiresPermissions(SecurityAppPermissions.ANOMALY_CONFIGURATION_EDIT)
    public DetectorDefinition updateDetector(@ApiParam("definition") DetectorDefinition definition,
                                             @ApiParam("id") @PathParam("id") String detectorId) {
        assertFeatureFlagIsOn();
        checkForPlugin();

        DetectorDefinition updatedDef;
        try {
            updatedDef = detectorService.updateDetectorDefinition(definition, detectorId);
        } catch (OpenSearchClientException e) {
            LOG.error(e.getMessage(), e);
            final Optional<ApiError> optError = e.getApiError();
            // Same error selection as the delete endpoint, but the text is sent without a prefix.
            final String error = optError.isPresent()
                    ? optError.get().getRootCauseReason()
                    : e.getMessage();
            throw new ServerErrorException(error, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException e){
            LOG.error(e.getMessage(), e);
            throw new BadRequestException(e.getMessage());
        } catch (IllegalStateException e) {
            LOG.error(e.getMessage(), e);
            // The caller gets a generic message, while the real cause goes only to the log.
            throw new ServerErrorException("Unexpected error occurred", Response.Status.INTERNAL_SERVER_ERROR);
        }
        return updatedDef;
    }

    @POST
    @Path("/config")
    @ApiOperation(value = "Create a new Anomaly Detector config.")
    @AuditEvent(type = "graylog_security:anomaly_definition:create")
    @RequiresPermissions(SecurityAppPermissions.ANOMALY_CONFIGURATION_EDIT)
    public DetectorDefinition createDetectorDefinition(@ApiParam("config") DetectorDefinition definition){
        assertFeatureFlagIsOn();

        DetectorDefinition savedDef;
        try{
            // Only Mongo failures and IllegalArgumentException are mapped here; the result is the
            // definition as saved by the service.
            savedDef = detectorService.createDetectorDefinition(definition);
        } catch (MongoException e){
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error saving Detector", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException e){
            LOG.error(e.getMessage(), e);
            throw new BadRequestException(e.getMessage());
        }
        return savedDef;
    }

    @GET
    @Path("/{detectorId}/profile")
    @ApiOperation("Get the Anomaly Detector Profile for the given detector ID.")
    @RequiresPermissions(SecurityAppPermissions.ANOMALY_CONFIGURATION_READ)
    public DetectorProfile getDetectorProfile(@ApiParam("detectorId") @PathParam("detectorId") String detectorId) {
        checkForPlugin();

        DetectorProfile profile;
        try {
            profile = openSearchClient.getDetectorProfile(detectorId, true);
        } catch (OpenSearchClientException e) {
            Optional<ApiError> optError = e.getApiError();
            String msg;
            if (optError.isPresent()) {
                msg = optError.get().getRootCauseReason();
            } else {
                // Without an ApiError, the response text names the detector, while the log still
                // records the original exception message.
                msg = String.format(Locale.ENGLISH, "Unexpected error occurred while getting detector profile for '%s'", detectorId);
            }

            LOG.error(e.getMessage(), e);
            throw new ServerErrorException(msg, Response.Status.INTERNAL_SERVER_ERROR);
        }
        return profile;
    }

    @GET
    @Path("/config")
    @ApiOperation("Get all Anomaly Detector Configurations.  Use to get the configuration for the current state of detectors.")
    @RequiresPermissions(SecurityAppPermissions.ANOMALY_CONFIGURATION_READ)
    public List<DetectorConfig> getAnomalyDetectorConfig(){
        checkForPlugin();
        try {
            return configService.getConfigurations();
        } catch (MongoException e){
            throw new ServerErrorException("Error reading detector configuration database", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{detectorId}/anomalies/{startDate}/{endDate}")
    @ApiOperation("Search anomalies detected by given Anomaly Detector.  This endpoint is primarily intended for testing purposes.")
    @RequiresPermissions(SecurityAppPermissions.ANOMALY_CONFIGURATION_READ)
    public AnomalySearchResults searchAnomalies(@ApiParam("detectorId") @PathParam("detectorId") String detectorId,
                                                @ApiParam("startDate") @PathParam("startDate") String startDateString,
                                                @ApiParam("endDate") @PathParam("endDate") String endDateString,
                                                @ApiParam("pageNumber") @QueryParam("pageNumber") @DefaultValue("0") int pageNumber,
                                                @ApiParam("pageSize") @QueryParam("pageSize") @DefaultValue("500") int pageSize){

        try {
            // Both path segments must be zoned date-time strings that ZonedDateTime.parse accepts,
            // including an offset or zone. They are converted to epoch milliseconds for the
            // client.
            final Instant startDate = ZonedDateTime.parse(startDateString).toInstant();
            final Instant endDate = ZonedDateTime.parse(endDateString).toInstant();
            return openSearchClient.searchAnomalies(detectorId, startDate.toEpochMilli(), endDate.toEpochMilli(),  pageNumber, pageSize);
        } catch (OpenSearchClientException e) {
            final Optional<ApiError> optError = e.getApiError();

            if(optError.isPresent()){
                final ApiError error = optError.get();
                // When OpenSearch supplies a root cause, that same text is used for both the log
                // entry and the 500 response.
                LOG.error(error.getRootCauseReason(), e);
                throw new ServerErrorException(error.getRootCauseReason(), Response.Status.INTERNAL_SERVER_ERROR);
            } else {
                LOG.error(e.getMessage(), e);
                throw new ServerErrorException( "Unexpected error occurred while performing anomalies search", Response.Status.INTERNAL_SERVER_ERROR);
            }
        }
    }

    @PUT
    @Path("/update_status")
    @ApiOperation("Update Detector Status")
    @AuditEvent(type = "graylog_security:anomaly_config:update")
    @RequiresPermissions(SecurityAppPermissions.ANOMALY_CONFIGURATION_EDIT)
    public DetectorConfigResponse updateDetectorStatus(@ApiParam("update") DetectorConfigUpdateRequest request) {
        // The plugin check runs outside the try, so its ServerErrorException is not caught by the
        // catch-all below and keeps its own message.
        checkForPlugin();

        DetectorConfig updatedConfig;
        DetectorConfigResponse response;
        try{
            updatedConfig = detectorService.updateDetectorStatus(request);
            // The mapping step sits inside the try, so a failure while building the response also
            // falls into the catch blocks.
            response = mapConfigToResponse(updatedConfig);
        } catch (OpenSearchClientException e) {
            LOG.error(e.getMessage());
            final Optional<ApiError> optError = e.getApiError();

            if(optError.isPresent()){
                final ApiError error = optError.get();
                throw new ServerErrorException(error.getRootCauseReason(), Response.Status.INTERNAL_SERVER_ERROR);
            }
            throw new ServerErrorException(e.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException e){
            LOG.error(e.getMessage(), e);
            throw new BadRequestException(e.getMessage());
        } catch (IllegalStateException e) {
            LOG.error(e.getMessage());
            throw new ServerErrorException(e.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Unknown error starting detector", Response.Status.INTERNAL_SERVER_ERROR);
        }
        return response;
    }

    /**
     * Asks the client on every call, with no caching here, and reports a missing plugin as a 500.
     */
    private void checkForPlugin() throws ServerErrorException {
        if(!openSearchClient.anomalyPluginInstalled()){
            throw new ServerErrorException("OpenSearch anomaly detection plugin is not installed",
                    Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * A disabled flag is reported as a 500 with a fixed message, not as a permission error.
     */
    private void assertFeatureFlagIsOn() {
        if(!featureFlags.isOn(FEATURE_FLAG_NAME)){
            throw new ServerErrorException("Anomaly Detector configuration Feature is not enabled",
                    Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Copies five fields into the response. title becomes name and currentStatus becomes status;
     * id, description and enabled keep their names.
     */
    private static DetectorConfigResponse mapConfigToResponse(DetectorConfig config){
        return DetectorConfigResponse.Builder.builder()
                .id(config.id())
                .name(config.title())
                .description(config.description())
                .status(config.currentStatus())
                .enabled(config.enabled())
                .build();
    }
}
