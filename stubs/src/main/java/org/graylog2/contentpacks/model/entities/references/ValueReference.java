// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks.model.entities.references;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/** A value in a content pack: a literal, or a parameter the installer fills in. */
public class ValueReference {
    private final String type;
    private final Object value;

    private ValueReference(String type, Object value) {
        this.type = type;
        this.value = value;
    }

    @JsonCreator
    public static ValueReference create(@JsonProperty("@type") String type, @JsonProperty("@value") Object value) {
        return new ValueReference(type, value);
    }

    public static ValueReference of(String value) {
        return new ValueReference("string", value);
    }

    public static ValueReference of(int value) {
        return new ValueReference("integer", value);
    }

    @JsonProperty("@type")
    public String valueType() {
        return type;
    }

    @JsonProperty("@value")
    public Object value() {
        return value;
    }

    public String asString() {
        return value == null ? null : value.toString();
    }

    public String asString(Map<String, ValueReference> parameters) {
        return resolve(parameters).asString();
    }

    public Integer asInteger(Map<String, ValueReference> parameters) {
        final ValueReference resolved = resolve(parameters);
        return resolved.value == null ? null : ((Number) resolved.value).intValue();
    }

    private ValueReference resolve(Map<String, ValueReference> parameters) {
        if ("parameter".equals(type)) {
            final ValueReference parameter = parameters.get(String.valueOf(value));
            if (parameter == null) {
                throw new IllegalArgumentException("Missing content-pack parameter " + value);
            }
            return parameter;
        }
        return this;
    }
}
