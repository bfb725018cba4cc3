// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A named parameter of a search; the searches of this stand-in declare none. */
public class Parameter {
    private final String name;

    @JsonCreator
    public Parameter(@JsonProperty("name") String name) {
        this.name = name;
    }

    @JsonProperty("name")
    public String name() {
        return name;
    }

    /** The value given for a parameter. */
    public static class Binding {
        private final String type;
        private final Object value;

        @JsonCreator
        public Binding(@JsonProperty("type") String type, @JsonProperty("value") Object value) {
            this.type = type;
            this.value = value;
        }

        @JsonProperty("type")
        public String type() {
            return type;
        }

        @JsonProperty("value")
        public Object value() {
            return value;
        }
    }
}
