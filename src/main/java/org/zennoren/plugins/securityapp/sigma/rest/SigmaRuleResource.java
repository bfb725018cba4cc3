/*
 * REST endpoints under sigma/rules that forward each call to SigmaRuleService, adding only
 * permission checks, audit types and error mapping. Every request must be authenticated. Reads
 * need sigma_rules:read, and changes need sigma_rules:edit. Create, update, enable, bulk action
 * and import pass the current user to the service, and each changing call records its own audit
 * event type.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.securityapp.sigma.DuplicateRuleException;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleListItem;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleParsingException;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.audit.SigmaAuditEventTypes;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;

/**
 * One endpoint per public call of SigmaRuleService. Parsing errors and duplicate titles answer
 * with 400.
 */
@Path("sigma/rules")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class SigmaRuleResource extends RestResource implements PluginRestResource {
    private final SigmaRuleService sigmaRuleService;

    @Inject
    public SigmaRuleResource(SigmaRuleService sigmaRuleService) {
        this.sigmaRuleService = sigmaRuleService;
    }

    /**
     * The defaults give page 1 with 50 rules, sorted ascending by title. An empty query string is
     * passed on unchanged.
     */
    @GET
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_READ)
    public PaginatedResponse<SigmaRuleListItem> list(@QueryParam("query") @DefaultValue("") String query,
                                                     @QueryParam("page") @DefaultValue("1") int page,
                                                     @QueryParam("per_page") @DefaultValue("50") int perPage,
                                                     @QueryParam("order") @DefaultValue("asc") String order,
                                                     @QueryParam("sort") @DefaultValue(SigmaRuleDto.FIELD_TITLE) String sort) {
        // The filter rule -> true keeps every rule the service finds, so only the query narrows
        // the list.
        return sigmaRuleService.findPaginated(query, page, perPage, order, sort, rule -> true);
    }

    @GET
    @Path("{id}")
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_READ)
    public SigmaRuleDto get(@PathParam("id") String id) {
        return sigmaRuleService.get(id);
    }

    @POST
    @AuditEvent(type = SigmaAuditEventTypes.SIGMA_RULE_CREATE)
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_EDIT)
    public SigmaRuleDto create(CreateUpdateRuleRequest request) {
        try {
            // Only the exception message reaches the client; the cause is dropped, and other
            // exceptions are not caught here.
            return sigmaRuleService.create(request, getCurrentUser());
        } catch (SigmaRuleParsingException | DuplicateRuleException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    @PUT
    @Path("{id}")
    @AuditEvent(type = SigmaAuditEventTypes.SIGMA_RULE_UPDATE)
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_EDIT)
    public SigmaRuleDto update(@PathParam("id") String id, CreateUpdateRuleRequest request) {
        try {
            // Maps errors the same way as create. The id comes from the path, since the body has
            // no id field.
            return sigmaRuleService.update(id, request, getCurrentUser());
        } catch (SigmaRuleParsingException | DuplicateRuleException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    /**
     * Returns nothing, so JAX-RS answers with 204 No Content.
     */
    @DELETE
    @Path("{id}")
    @AuditEvent(type = SigmaAuditEventTypes.SIGMA_RULE_DELETE)
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_EDIT)
    public void delete(@PathParam("id") String id) {
        sigmaRuleService.delete(id);
    }

    @POST
    @Path("{id}/enable")
    @AuditEvent(type = SigmaAuditEventTypes.SIGMA_RULE_ENABLE)
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_EDIT)
    public SigmaRuleDto enable(@PathParam("id") String id) {
        // Enable passes the current user to the service, while disable does not.
        return sigmaRuleService.enable(id, getCurrentUser());
    }

    @POST
    @Path("{id}/disable")
    @AuditEvent(type = SigmaAuditEventTypes.SIGMA_RULE_DISABLE)
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_EDIT)
    public SigmaRuleDto disable(@PathParam("id") String id) {
        return sigmaRuleService.disable(id);
    }

    /**
     * Takes a JSON list of rule ids; answers with one message per id that failed.
     */
    @POST
    @Path("bulk/{action}")
    @AuditEvent(type = SigmaAuditEventTypes.SIGMA_RULE_BULK_ACTION)
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_EDIT)
    public List<String> bulkAction(@PathParam("action") SigmaRuleService.BulkAction action, List<String> ids) {
        // JAX-RS converts the path segment to the BulkAction enum, so a name that matches no
        // constant fails before this method runs.
        return sigmaRuleService.performBulkAction(action, ids, getCurrentUser());
    }

    /**
     * Takes the YAML source as plain text; answers with the list of problems found.
     */
    @POST
    @Path("validate")
    @Consumes(MediaType.TEXT_PLAIN)
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_READ)
    public List<String> validate(String source) {
        // Needs only read permission and has no audit event, unlike the other POST endpoints. Its
        // own Consumes replaces the class-wide JSON setting.
        return sigmaRuleService.validate(source);
    }

    @POST
    @Path("import")
    @AuditEvent(type = SigmaAuditEventTypes.SIGMA_RULE_IMPORT)
    @RequiresPermissions(SigmaRulePermissions.SIGMA_RULES_EDIT)
    public RuleImportResponse importRules(RuleImportRequest request) {
        // The body lists the keys to import, and the counts and errors come back together in one
        // RuleImportResponse.
        return sigmaRuleService.importRules(request, getCurrentUser());
    }
}
