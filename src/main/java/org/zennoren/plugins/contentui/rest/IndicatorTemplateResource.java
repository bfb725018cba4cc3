/*
 * Exposes REST endpoints under indicator_template for creating, updating, deleting, listing and
 * fetching indicator templates. It also exposes a UI mapping from template type to display fields.
 * Each handler delegates to IndicatorTemplateDbService and turns failures into HTTP errors.
 * Duplicate keys and invalid arguments become 400, other database errors become 500, and unknown
 * ids become 404. createEntity copies a deserialized IndicatorTemplateRequest into an
 * IndicatorTemplate, which create and update then save.
 */
package org.zennoren.plugins.contentui.rest;

import com.mongodb.DuplicateKeyException;
import com.mongodb.MongoException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;
import java.util.stream.Collectors;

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
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.contentui.ContentUIAuditEventTypes;
import org.zennoren.plugins.contentui.ContentUIPermissions;
import org.zennoren.plugins.contentui.IndicatorTemplate;
import org.zennoren.plugins.contentui.IndicatorTemplateDbService;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every endpoint requires an authenticated caller and a valid security license. Per-method
 * permissions are added on top, except on ui_mapping.
 */
@Api(value = "IndicatorTemplate", description = "Manage Indicator Templates")
@Path("indicator_template")
@Produces("application/json")
@RequiresAuthentication
@RequiresLicense(
        message = "Could not retrieve Indicator Templates. A valid Security license was not found.",
        subject = "/license/security"
)
public class IndicatorTemplateResource extends RestResource implements PluginRestResource {
    private static final Logger LOG = LoggerFactory.getLogger(IndicatorTemplateResource.class);

    /**
     * All reads and writes go through this single injected service.
     */
    private final IndicatorTemplateDbService dbService;

    @Inject
    public IndicatorTemplateResource(IndicatorTemplateDbService dbService){
        this.dbService = dbService;
    }



    @POST
    @ApiOperation("Create a new Indicator Template")
    @AuditEvent(type = ContentUIAuditEventTypes.INDICATOR_TEMPLATE_CREATE)
    @RequiresPermissions(ContentUIPermissions.SUMMARY_TEMPLATES_EDIT)
    public IndicatorTemplate create(@ApiParam("template") IndicatorTemplateRequest request){
        try {
            // No id is passed for a new template.
            IndicatorTemplate dirty = createEntity(request, null);
            return dbService.save(dirty);
        } catch (MongoException | IllegalStateException e) {
            // DuplicateKeyException is a MongoException subtype, so it is checked first and mapped
            // to 400. Any other MongoException or IllegalStateException becomes a 500.
            LOG.error(e.getMessage(), e);
            if (e instanceof DuplicateKeyException) {
                throw new BadRequestException("Invalid request. " + e.getMessage());
            }
            throw new ServerErrorException("Error saving Indicator Template", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            // Argument and null errors are treated as client mistakes and their message is sent
            // back as 400.
            LOG.error(e.getMessage(), e);
            throw new BadRequestException(e.getMessage());
        }
    }



    @PUT
    @Path("{id}")
    @ApiOperation("Update an existing Indicator Template")
    @AuditEvent(type = ContentUIAuditEventTypes.INDICATOR_TEMPLATE_UPDATE)
    @RequiresPermissions(ContentUIPermissions.SUMMARY_TEMPLATES_EDIT)
    public IndicatorTemplate update(@ApiParam("template") IndicatorTemplateRequest request, @ApiParam("id") @PathParam("id") String id){
        try {
            // The NotFoundException raised here is not among the caught types, so it propagates as
            // a 404.
            IndicatorTemplate current = dbService.get(id).orElseThrow(() -> new NotFoundException("Indicator Template not found. " + id));
            // Uses the stored template's id rather than the raw path string, so the saved entity
            // carries the id that the lookup returned.
            IndicatorTemplate dirty = createEntity(request, current.id());
            return dbService.save(dirty);
        } catch (MongoException | IllegalStateException e) {
            LOG.error(e.getMessage(), e);
            if (e instanceof DuplicateKeyException) {
                throw new BadRequestException("Invalid request. " + e.getMessage());
            }
            throw new ServerErrorException("Error saving Indicator Template", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            LOG.error(e.getMessage(), e);
            throw new BadRequestException(e.getMessage());
        }
    }



    @DELETE
    @Path("{id}")
    @ApiOperation("Delete an Indicator Template")
    @AuditEvent(type = ContentUIAuditEventTypes.INDICATOR_TEMPLATE_DELETE)
    @RequiresPermissions(ContentUIPermissions.SUMMARY_TEMPLATES_EDIT)
    public void delete(@ApiParam("id") @PathParam("id") String id){
        try {
            // The lookup runs first, so deleting an unknown id yields 404 rather than a silent
            // no-op.
            IndicatorTemplate current = dbService.get(id).orElseThrow(() -> new NotFoundException("Indicator Template Not Found. " + id));
            dbService.delete(current);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error deleting Indicator Template", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            LOG.error(e.getMessage(), e);
            throw new BadRequestException(e.getMessage());
        }
    }



    @GET
    @ApiOperation("Get all Indicator Templates")
    @RequiresPermissions(ContentUIPermissions.SUMMARY_TEMPLATES_READ)
    public PaginatedResponse<IndicatorTemplate> getAll(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                       @ApiParam(name = "page_size") @QueryParam("page_size") @DefaultValue("50") int pageSize){
        try {
            // page defaults to 1 and page_size to 50 when the query parameters are absent. The
            // field name title is passed to findAll.
            PaginatedList<IndicatorTemplate> list = dbService.findAll(page, pageSize, "title");
            return PaginatedResponse.create("entities", list);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error reading database.", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }



    @GET
    @Path("{id}")
    @ApiOperation("Get Indicator Template By ID")
    @RequiresPermissions(ContentUIPermissions.SUMMARY_TEMPLATES_READ)
    public IndicatorTemplate getById(@ApiParam("Id") @PathParam("id") String id){
        try {
            return dbService.get(id).orElseThrow(() -> new NotFoundException("Indicator Template not found. " + id));
        } catch (IllegalArgumentException | NullPointerException e) {
            // Bad ids become 400 without logging. A missing template still surfaces as 404 from
            // orElseThrow.
            throw new BadRequestException("Invalid Indicator Template ID. " + id);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error while trying to read database. ", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }



    /**
     * Has no permission annotation, so any authenticated, licensed caller can read this mapping.
     */
    @GET
    @Path("ui_mapping")
    @ApiOperation("Get Indicator Template Mapping as required by the UI")
    public Map<String, IndicatorTemplateResponse> getIndicatorTemplateMapping(){
        try {
            // Keyed by template type. When two templates share a type, the merge function keeps
            // the one streamed first. For example, templates A then B, both with type x, map x to
            // A's fields.
            return dbService.streamAll().collect(Collectors.toMap(IndicatorTemplate::type, IndicatorTemplateResponse::of, (first, second) -> first));
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error reading database", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }



    // private methods
    private static IndicatorTemplate createEntity(IndicatorTemplateRequest request, String id){
        // Copies all seven request fields into the entity. id is null for create and the existing
        // id for update.
        return IndicatorTemplate.Builder.builder()
                .id(id)
                .title(request.title())
                .description(request.description())
                .type(request.type())
                .success(request.success())
                .danger(request.danger())
                .indicator(request.indicator())
                .defaultIndicator(request.defaultIndicator())
                .build();
    }


}
