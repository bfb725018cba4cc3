// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.events.processor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** The type-specific config of an event definition; its "type" names the registered processor. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
public interface EventProcessorConfig {
    @JsonProperty("type")
    String type();

    /** How often the host runs the definition once it is scheduled. */
    long executeEveryMs();

    /** How far back before each run the processor searches. */
    long searchWithinMs();
}
