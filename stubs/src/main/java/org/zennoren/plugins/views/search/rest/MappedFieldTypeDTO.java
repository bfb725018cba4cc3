// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A message field and the type of its values. */
public class MappedFieldTypeDTO {
    private final String name;
    private final String type;

    public MappedFieldTypeDTO(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @JsonProperty("name")
    public String name() {
        return name;
    }

    @JsonProperty("type")
    public String type() {
        return type;
    }
}
