/*
 * Manages Sigma detection rules and keeps each stored rule paired with an event definition that
 * runs its search. Create and update validate the request, parse the rule source and save the
 * rule. They then create or update the event definition and write its id back onto the rule before
 * reading the rule again from the store. Enable and disable flip the rule's flag and schedule or
 * unschedule its definition, with enable recreating a missing one; delete removes both. Bulk
 * actions and GitHub imports go through ids or keys one at a time, collecting an error message per
 * failed item instead of stopping.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.github.joschi.jadconfig.util.Duration;
import com.google.inject.Inject;
import com.mongodb.DuplicateKeyException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.inject.Named;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.apache.commons.collections4.CollectionUtils;
import org.zennoren.events.processor.DBEventDefinitionService;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.events.processor.EventDefinitionHandler;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;
import org.zennoren.plugins.securityapp.sigma.rest.CreateUpdateRuleRequest;
import org.zennoren.plugins.securityapp.sigma.rest.RuleImportRequest;
import org.zennoren.plugins.securityapp.sigma.rest.RuleImportResponse;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.database.users.User;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.utilities.ExceptionUtils;
import org.graylog2.shared.utilities.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigmaRuleService {

    private static final Logger LOG = LoggerFactory.getLogger(SigmaRuleService.class);
    private final DBSigmaRuleService dbRuleService;
    private final SigmaRuleParser sigmaRuleParser;
    private final SigmaFieldMapper sigmaFieldMapper;
    private final DBEventDefinitionService dbEventDefinitionService;
    private final EventDefinitionHandler eventDefinitionHandler;
    private final GithubSigmaImportClient importClient;
    /**
     * Search window applied to every rule created by importRules, converted to milliseconds at
     * import time.
     */
    private final Duration importSearchInterval;
    /**
     * Execution interval applied to every imported rule; like the search interval it still passes
     * through validateTimes, so a value of zero or less makes every import fail.
     */
    private final Duration importExecutionInterval;


    @Inject
    public SigmaRuleService(DBSigmaRuleService dbRuleService,
                            SigmaRuleParser sigmaRuleParser,
                            SigmaFieldMapper sigmaFieldMapper,
                            DBEventDefinitionService dbEventDefinitionService,
                            EventDefinitionHandler eventDefinitionHandler,
                            GithubSigmaImportClient importClient,
                            @Named(SigmaConfiguration.GITHUB_IMPORT_SEARCH_INTERVAL) Duration importSearchInterval,
                            @Named(SigmaConfiguration.GITHUB_IMPORT_EXECUTION_INTERVAL)Duration importExecutionInterval) {
        this.dbRuleService = dbRuleService;
        this.sigmaRuleParser = sigmaRuleParser;
        this.sigmaFieldMapper = sigmaFieldMapper;
        this.dbEventDefinitionService = dbEventDefinitionService;
        this.eventDefinitionHandler = eventDefinitionHandler;
        this.importClient = importClient;
        this.importSearchInterval = importSearchInterval;
        this.importExecutionInterval = importExecutionInterval;
    }

    /**
     * Validation runs before parsing, so a request with bad source or non-positive times fails
     * with BadRequestException before anything is stored. The rule is saved first so it has an id
     * for the event definition. The definition is then created without a schedule, since enable is
     * the step that schedules it.
     */
    public SigmaRuleDto create(CreateUpdateRuleRequest request, User user) throws SigmaRuleParsingException{
        validateRuleRequest(request);
        final SigmaRule rule = sigmaRuleParser.parse(new ByteArrayInputStream(request.ruleSource().getBytes()));

        final SigmaRuleDto.Builder builder = SigmaRuleDto.builder();

        builder
                .createdAt(DateTime.now())
                .updatedAt(DateTime.now())
                .parsedRule(rule)
                .ruleSource(request.ruleSource())
                .streams(getStreams(request))
                .executeEveryMs(request.executeEveryMs())
                .searchWithinMs(request.searchWithinMs());

        final SigmaRuleDto savedRule;
        try {
            savedRule = dbRuleService.save(builder.build());
            LOG.debug("Sigma rule [{}/{}] saved successfully.", rule.title(), savedRule.id());
        } catch (DuplicateKeyException e) {
            throw new DuplicateRuleException(rule.title(), rule.id(), e);
        }

        final EventDefinitionDto eventDefinitionDto = createEventDefinition(savedRule, user, false);

        // The rule saved above does not yet hold its definition id; it is written separately and
        // the rule is read back so the returned object includes it.
        dbRuleService.setEventDefinitionId(savedRule.id(), eventDefinitionDto.id());

        return dbRuleService.get(savedRule.id())
                .orElseThrow(() -> new RuntimeException("An unexpected error occurred when saving the Sigma rule"));

    }

    /**
     * get throws NotFoundException for an unknown id before the source is parsed. The builder
     * starts from the stored rule, so fields not set here, such as the creation time, enabled flag
     * and event definition id, carry over unchanged.
     */
    public SigmaRuleDto update(String id,CreateUpdateRuleRequest request, User user) throws SigmaRuleParsingException{
        validateRuleRequest(request);
        final SigmaRuleDto sigmaRuleDto = get(id);

        final SigmaRule rule = sigmaRuleParser.parse(new ByteArrayInputStream(request.ruleSource().getBytes()));
        final SigmaRuleDto.Builder builder = sigmaRuleDto.toBuilder();

        builder
                .updatedAt(DateTime.now())
                .parsedRule(rule)
                .ruleSource(request.ruleSource())
                .streams(getStreams(request))
                .executeEveryMs(request.executeEveryMs())
                .searchWithinMs(request.searchWithinMs());

        final SigmaRuleDto savedRule;
        try {
            savedRule = dbRuleService.save(builder.build());
            LOG.debug("Sigma rule [{}/{}] saved successfully.", rule.title(), savedRule.id());
        } catch (DuplicateKeyException e) {
            throw new DuplicateRuleException(rule.title(), rule.id(), e);
        }

        // update the underlying event definition with one constructed from the new sigma rule;
        // in the odd case that we can't find an event definition, we'll simply recreate a new definition
        final Optional<EventDefinitionDto> existingEventDefinition = dbEventDefinitionService.get(sigmaRuleDto.eventDefinitionId());
        final EventDefinitionDto resolvedEventDefinition;
        if (existingEventDefinition.isPresent()) {
            // we have an event definition. Update the underlying event definition
            resolvedEventDefinition = eventDefinitionHandler.update(SigmaEventDefinitionDtoFactory.createFromExisting(savedRule, existingEventDefinition.get()), sigmaRuleDto.enabled());
            LOG.debug("Updated event definition [{}] for Sigma rule [{}/{}].", resolvedEventDefinition.id(), savedRule.title(), savedRule.id());
        } else {
            // can't find an existing event definition to update. we'll recreate one
            LOG.warn("Failed to find event definition for sigma rule [{}/{}]. Recreating event definition...", sigmaRuleDto.title(), sigmaRuleDto.id());
            // A recreated definition is scheduled only if the rule was enabled, which matches what
            // enable would have done for it.
            resolvedEventDefinition = createEventDefinition(savedRule, user, sigmaRuleDto.enabled());
        }

        // When the definition was updated this writes back the same id; when it was recreated the
        // rule now points at the new one.
        dbRuleService.setEventDefinitionId(savedRule.id(), resolvedEventDefinition.id());

        return dbRuleService.get(savedRule.id())
                .orElseThrow(() -> new RuntimeException("An unexpected error occurred when saving the Sigma rule"));
    }

    /**
     * A null or empty stream set is stored as an empty set, so saved rules never hold null for
     * streams.
     */
    private static Set<String> getStreams(CreateUpdateRuleRequest request) {
        return CollectionUtils.isEmpty(request.streams()) ? Collections.emptySet() : request.streams();
    }

    /**
     * Throws NotFoundException for an unknown id. An already enabled rule is returned as it is,
     * with no scheduling and no save.
     */
    public SigmaRuleDto enable(String id, User user){
        // attempt to find sigma rule
        SigmaRuleDto sigmaRuleDto = find(id);

        // if the rule is already enabled, log a warning and return existing rule
        if (sigmaRuleDto.enabled()) {
            LOG.warn("Sigma rule [{}/{}] is already enabled.", sigmaRuleDto.title(), sigmaRuleDto.id());
            return sigmaRuleDto;
        }

        // retreive the corresponding eventDefinition
        // if there is no corresponding eventDefinition (yet the rule is disabled),
        // then something has gone wrong in a previous operation, so recreate it
        if (dbEventDefinitionService.get(sigmaRuleDto.eventDefinitionId()).isEmpty()){
            LOG.warn("Sigma event [{}/{}] is missing an event definition. Fixing...", sigmaRuleDto.title(), sigmaRuleDto.id());
            // The replacement definition is created unscheduled because the schedule call below
            // schedules it, so it is scheduled only once.
            EventDefinitionDto eventDefinitionDto = createEventDefinition(sigmaRuleDto ,user, false);
            dbRuleService.setEventDefinitionId(id, eventDefinitionDto.id());

            // re-find the new and improved rule
            sigmaRuleDto = dbRuleService.get(id)
                    .orElseThrow(() -> new RuntimeException("An unexpected error occurred when attempting to find Sigma rule"));
        }

        eventDefinitionHandler.schedule(sigmaRuleDto.eventDefinitionId());

        // The flag is saved only after scheduling succeeds; if schedule throws, the rule stays
        // disabled in the store.
        return dbRuleService.save(sigmaRuleDto
                .toBuilder()
                .updatedAt(DateTime.now())
                .enabled(true)
                .build()
        );
    }

    /**
     * The rule is always saved as disabled when it was enabled, even with no definition to
     * unschedule, so its stored state leaves the enabled branch and a later enable can recreate
     * the definition.
     */
    public SigmaRuleDto disable(String id){
        // attempt to find sigma rule
        SigmaRuleDto sigmaRuleDto = find(id);

        // if the rule is already disabled, log a warning and return existing rule
        if (!sigmaRuleDto.enabled()) {
            LOG.warn("Sigma rule [{}/{}] is already disabled.", sigmaRuleDto.title(), sigmaRuleDto.id());
            return sigmaRuleDto;
        }

        // retreive the corresponding eventDefinition
        // If it doesn't exist, we can't disable it, but we should still attempt to disable the rule
        // so the user can try again.
        if (dbEventDefinitionService.get(sigmaRuleDto.eventDefinitionId()).isEmpty()){
            LOG.warn("Sigma rule [{}/{}] has no event definition to unschedule.", sigmaRuleDto.title(), sigmaRuleDto.id());
        } else {
            eventDefinitionHandler.unschedule(sigmaRuleDto.eventDefinitionId());
        }
        final SigmaRuleDto.Builder updatedBuilder = sigmaRuleDto
                .toBuilder()
                .updatedAt(DateTime.now())
                .enabled(false);

        return dbRuleService.save(updatedBuilder.build());
    }

    /**
     * The enabled flag chooses between a scheduled definition and an unscheduled one. Optional.of
     * needs a non-null user, so callers must pass one.
     */
    private EventDefinitionDto createEventDefinition(SigmaRuleDto savedRule, User user, boolean enabled) {
        final EventDefinitionDto eventDefinitionDto;

        EventDefinitionDto unsavedEventDefinition = SigmaEventDefinitionDtoFactory.create(savedRule);
        if (enabled) {
            eventDefinitionDto = eventDefinitionHandler.create(unsavedEventDefinition, Optional.of(user));
        } else {
            eventDefinitionDto = eventDefinitionHandler.createWithoutSchedule(unsavedEventDefinition, Optional.of(user));
        }

        LOG.debug("Created event definition [{}] for Sigma rule [{}/{}].", eventDefinitionDto.id(), savedRule.title(), savedRule.id());
        return eventDefinitionDto;
    }

    /**
     * Each rule on the page is turned into a list item with its query string built from mapped
     * fields.
     */
    public PaginatedResponse<SigmaRuleListItem> findPaginated(String query,
                                                              int page,
                                                              int perPage,
                                                              String order,
                                                              String sort,
                                                              Predicate<SigmaRuleDto> filter){

        final PaginatedList<SigmaRuleDto> paginatedList = dbRuleService.allFiltered(query, page, perPage, order, sort, filter);
        final List<SigmaRuleListItem> listItems = new ArrayList<>();
        for (SigmaRuleDto dto: paginatedList){
            final SigmaRuleListItem item = SigmaRuleListItem.fromDto(dto);
            try {
                listItems.add(item
                        .toBuilder()
                        .query(sigmaFieldMapper.getQueryStringWithMappedFields(dto.parsedRule()))
                        .build());
            } catch (SigmaQueryCreationException e){
                // A rule whose query cannot be built is logged and left off the page. The page can
                // then hold fewer than perPage items while the totals below still count it.
                LOG.error("Error creating query for Sigma rule [{}]", dto.title(), e);
            }
        }

        // Totals come from the store's result, not from listItems; a missing grand total becomes
        // 0.
        final PaginatedList<SigmaRuleListItem> paginatedListItems = new PaginatedList<>(
                listItems,
                paginatedList.pagination().total(),
                page,
                perPage,
                paginatedList.grandTotal().orElse(0L)
        );

        return PaginatedResponse.create("sigma_rules", paginatedListItems);
    }

    /**
     * Throws NotFoundException for an unknown id. The event definition is deleted before the rule,
     * and a missing definition only logs a warning so the rule can still be removed.
     */
    public void delete(String id){
        SigmaRuleDto sigmaRuleDto = get(id);
        if (dbEventDefinitionService.get(sigmaRuleDto.eventDefinitionId()).isEmpty()){
            LOG.warn("Sigma rule [{}/{}] has no event definition to unschedule.", sigmaRuleDto.title(), sigmaRuleDto.id());
        } else {
            eventDefinitionHandler.delete(sigmaRuleDto.eventDefinitionId());
        }
        dbRuleService.delete(id);
    }

    /**
     * Every id is handled on its own, and any exception becomes one message in the returned list.
     * For example, ENABLE on ids [a, b] where b does not exist enables a and returns one error
     * naming b. An empty list means every id succeeded.
     */
    public List<String> performBulkAction(BulkAction action, List<String> ids, User user){
        final List<String> errors = new ArrayList<>();
        ids.forEach(id -> {
            try {
                switch (action) {
                    case ENABLE -> this.enable(id, user);
                    case DISABLE -> this.disable(id);
                    case DELETE -> this.delete(id);
                }
            } catch (Exception e) {
                // The action name is lowercased for the message, so DELETE reads as "delete".
                final String error = StringUtils.f("An error occurred attempting to %s sigma rule [%s]: %s",
                        action.toString().toLowerCase(),
                        id,
                        ExceptionUtils.formatMessageCause(e)
                        );
                errors.add(error);
                LOG.error(error, e);
            }

        });
        return errors;
    }

    /**
     * Public access to find, with the same NotFoundException for an unknown id.
     */
    public SigmaRuleDto get(String id) {
        return find(id);
    }

    /**
     * Parser errors and time errors are combined and reported together in one comma-joined
     * message. addAll needs the parser to return a list that accepts additions.
     */
    private void validateRuleRequest(CreateUpdateRuleRequest request) throws BadRequestException {
        List<String> errors = sigmaRuleParser.validate(request.ruleSource());
        errors.addAll(validateTimes(request));
        if (!errors.isEmpty()) {
            throw new BadRequestException("Sigma rule validation failed: " + String.join(", ", errors));
        }

    }

    /**
     * Checks only the rule source; the search and execution times are not checked here.
     */
    public List<String> validate(String source) {
       return sigmaRuleParser.validate(source);
    }

    /**
     * Both times are checked on their own, so both problems can be reported at once. For example,
     * searchWithinMs 0 with executeEveryMs 60000 gives one error, for the search window only.
     */
    private List<String> validateTimes(CreateUpdateRuleRequest request) {
        List<String> errors = new ArrayList<>();
        if (request.searchWithinMs() <= 0L ) {
            errors.add(StringUtils.f("The supplied 'Search within the last' time [%d]ms cannot be 0 or negative.", request.searchWithinMs()));
        }
        if (request.executeEveryMs() <= 0L ) {
            errors.add(StringUtils.f("The supplied 'Execute every' time [%d]ms cannot be 0 or negative.", request.executeEveryMs()));
        }

        return errors;
    }
    /**
     * The actions accepted by performBulkAction; each value maps to enable, disable or delete.
     */
    public enum BulkAction {
        ENABLE,
        DISABLE,
        DELETE
    }

    /**
     * The NotFoundException thrown for an unknown id maps to a 404 response in JAX-RS.
     */
    private SigmaRuleDto find(String id) {
        return dbRuleService.get(id)
                .orElseThrow(() -> new NotFoundException("Could not find Sigma rule " + id));
    }

    /**
     * Each key is fetched from GitHub and passed through create with no streams and the configured
     * intervals. Every failed key adds exactly one error, so failureCount equals the size of the
     * error list. For example, with three keys, one empty response and one failed create, the
     * result is 1 success and 2 failures.
     */
    public RuleImportResponse importRules(RuleImportRequest request, User user) {

        LOG.info("Beginning to import [{}] sigma rules.", request.keys().size());
        List<String> errors = new ArrayList<>();
        AtomicInteger successCount = new AtomicInteger();

        for (String key: request.keys()){
            final Optional<String> response = importClient.getRule(key);
            // An empty response counts as a failure and skips create for that key.
            if (response.isEmpty()){
                errors.add(StringUtils.f("Received an empty response from GitHub for rule [%s]", key));
                continue;
            }

            try {
                this.create(CreateUpdateRuleRequest
                        .builder()
                        .streams(Collections.emptySet())
                        .searchWithinMs(importSearchInterval.toMilliseconds())
                        .executeEveryMs(importExecutionInterval.toMilliseconds())
                        .ruleSource(response.get())
                        .build(), user);
                successCount.incrementAndGet();
            } catch (Exception e) {
                String error = StringUtils.f("Failed to create Sigma rule [%s]: [%s]", key, ExceptionUtils.formatMessageCause(e));
                errors.add(error);
                LOG.error(error, e);
            }
        }

        LOG.info("Finished importing Sigma rules. Successes [{}] Failures [{}].", successCount.get(), errors.size());
        return RuleImportResponse.builder()
                .successCount(successCount.get())
                .failureCount(errors.size())
                .errors(errors)
                .build();

    }
}
