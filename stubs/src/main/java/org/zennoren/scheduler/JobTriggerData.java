// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** The job-type specific data a trigger hands to its job; its "type" names the registered job. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
public interface JobTriggerData {
    @JsonProperty("type")
    String type();

    interface Builder<SELF> {
        @JsonProperty("type")
        SELF type(String type);
    }
}
