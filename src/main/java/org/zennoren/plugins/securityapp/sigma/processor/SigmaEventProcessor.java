/*
 * Turns one run of a Sigma event definition into a list of event maps. The definition's config
 * names a stored rule and its streams. On each call the rule is loaded, its parsed form becomes a
 * query string with mapped field names, and each search hit for the run's time range becomes one
 * event. The constructor only stores its collaborators, so every lookup and failure happens inside
 * createEvents.
 */
package org.zennoren.plugins.securityapp.sigma.processor;

import com.google.inject.assistedinject.Assisted;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.events.processor.EventProcessor;
import org.zennoren.events.processor.EventProcessorParameters;
import org.zennoren.events.search.MessageSearch;
import org.zennoren.plugins.securityapp.sigma.SigmaFieldMapper;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;

/**
 * Runs the query of a Sigma rule over the rule's streams and the run's time range, and makes one
 * event per matching message.
 */
public class SigmaEventProcessor implements EventProcessor {
    /**
     * Assisted-injection factory: the event definition is passed to create, and the other
     * constructor arguments come from the injector.
     */
    public interface Factory extends EventProcessor.Factory<SigmaEventProcessor> {
        @Override
        SigmaEventProcessor create(EventDefinitionDto eventDefinition);
    }

    private final EventDefinitionDto eventDefinition;
    private final DBSigmaRuleService dbRuleService;
    private final SigmaFieldMapper sigmaFieldMapper;
    private final MessageSearch messageSearch;

    @Inject
    public SigmaEventProcessor(@Assisted EventDefinitionDto eventDefinition,
                               DBSigmaRuleService dbRuleService,
                               SigmaFieldMapper sigmaFieldMapper,
                               MessageSearch messageSearch) {
        this.eventDefinition = eventDefinition;
        this.dbRuleService = dbRuleService;
        this.sigmaFieldMapper = sigmaFieldMapper;
        this.messageSearch = messageSearch;
    }

    @Override
    public List<Map<String, Object>> createEvents(EventProcessorParameters parameters) {
        // The cast is unchecked, so a definition whose config is of another type fails here with
        // ClassCastException.
        final SigmaEventProcessorConfig config = (SigmaEventProcessorConfig) eventDefinition.config();
        // The rule is fetched on every call, not at construction. A rule that no longer exists
        // makes the run throw IllegalStateException and yield no events.
        final SigmaRuleDto rule = dbRuleService.get(config.sigmaRuleId())
                .orElseThrow(() -> new IllegalStateException("Could not find Sigma rule " + config.sigmaRuleId()));
        final String query;
        try {
            query = sigmaFieldMapper.getQueryStringWithMappedFields(rule.parsedRule());
        } catch (SigmaQueryCreationException e) {
            // The checked exception is rethrown unchecked, keeping the same message and the
            // original as cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Map.of rejects null values, so a hit that lacks timestamp or _id makes the whole run
        // throw NullPointerException. The event's message is the rule title, not the hit's text.
        return messageSearch.search(query, config.streams(), ((SigmaEventProcessorParameters) parameters).timerange())
                .stream()
                .map(message -> Map.<String, Object>of(
                        "event_definition_id", eventDefinition.id(),
                        "event_definition_type", config.type(),
                        "message", rule.title(),
                        "priority", eventDefinition.priority(),
                        "timestamp", message.get("timestamp"),
                        "source_message_id", message.get("_id")))
                .toList();
    }
}
