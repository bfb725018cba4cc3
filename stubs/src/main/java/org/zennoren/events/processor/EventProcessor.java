// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.events.processor;

import java.util.List;
import java.util.Map;

/** Creates events for an event definition; registered per config type. */
public interface EventProcessor {
    /** The events of one run, each as the fields to store. */
    List<Map<String, Object>> createEvents(EventProcessorParameters parameters);

    interface Factory<TYPE extends EventProcessor> {
        TYPE create(EventDefinitionDto eventDefinition);
    }
}
