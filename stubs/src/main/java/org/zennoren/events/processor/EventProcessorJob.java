// Stand-in for the host server's event job: runs an event definition through its registered processor and stores the events.
package org.zennoren.events.processor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.inject.Inject;

import org.graylog2.plugin.indexer.searches.timeranges.AbsoluteRange;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.JobDefinitionConfig;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobTriggerUpdate;
import standin.SearchStore;

/** Each run searches the last searchWithinMs of the definition's config; the events go into the events index. */
public class EventProcessorJob implements Job {
    public static final String TYPE_NAME = "event-processor-execution-v1";
    public static final String EVENTS_INDEX = "events";

    private final DBEventDefinitionService eventDefinitions;
    private final Map<String, EventProcessor.Factory<? extends EventProcessor>> processorFactories;
    private final ObjectMapper objectMapper;
    private final SearchStore searchStore;

    @Inject
    public EventProcessorJob(DBEventDefinitionService eventDefinitions,
                             Map<String, EventProcessor.Factory<? extends EventProcessor>> processorFactories,
                             ObjectMapper objectMapper,
                             SearchStore searchStore) {
        this.eventDefinitions = eventDefinitions;
        this.processorFactories = processorFactories;
        this.objectMapper = objectMapper;
        this.searchStore = searchStore;
    }

    @Override
    public JobTriggerUpdate execute(JobExecutionContext ctx) {
        final String id = ((Config) ctx.definition().config()).eventDefinitionId();
        final EventDefinitionDto eventDefinition = eventDefinitions.get(id)
                .orElseThrow(() -> new IllegalStateException("No event definition <" + id + ">"));
        final EventProcessorConfig config = eventDefinition.config();
        // The window always ends now and reaches back searchWithinMs, ignoring the trigger; the
        // host's job takes each window from its trigger so that runs join up.
        final DateTime now = DateTime.now(DateTimeZone.UTC);
        // The parameters class registered under the config's type is found through its JSON type name.
        final EventProcessorParameters parameters = objectMapper.convertValue(Map.of("type", config.type(),
                "timerange", AbsoluteRange.create(now.minus(config.searchWithinMs()), now)), EventProcessorParameters.class);
        processorFactories.get(config.type()).create(eventDefinition).createEvents(parameters)
                .forEach(event -> searchStore.index(EVENTS_INDEX, event));
        return ctx.jobTriggerUpdates().scheduleNextExecution();
    }

    public static class Factory implements Job.Factory<EventProcessorJob> {
        private final EventProcessorJob job;

        @Inject
        public Factory(EventProcessorJob job) {
            this.job = job;
        }

        @Override
        public EventProcessorJob create(JobDefinitionDto jobDefinition) {
            // This ignores the job definition and returns the one injected job, unlike the host's
            // factory, which builds a job for that definition.
            return job;
        }
    }

    public static class Config implements JobDefinitionConfig {
        public static final String FIELD_EVENT_DEFINITION_ID = "event_definition_id";

        private final String eventDefinitionId;

        @JsonCreator
        public Config(@JsonProperty(FIELD_EVENT_DEFINITION_ID) String eventDefinitionId) {
            this.eventDefinitionId = eventDefinitionId;
        }

        @Override
        public String type() {
            return TYPE_NAME;
        }

        @JsonProperty(FIELD_EVENT_DEFINITION_ID)
        public String eventDefinitionId() {
            return eventDefinitionId;
        }
    }
}
