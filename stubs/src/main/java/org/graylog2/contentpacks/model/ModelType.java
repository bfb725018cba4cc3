// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/** The kind of a content-pack entity, with its version. */
public class ModelType {
    private final String name;
    private final String version;

    private ModelType(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @JsonCreator
    public static ModelType of(@JsonProperty("name") String name, @JsonProperty("version") String version) {
        return new ModelType(name, version);
    }

    @JsonProperty("name")
    public String name() {
        return name;
    }

    @JsonProperty("version")
    public String version() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelType && name.equals(((ModelType) o).name) && version.equals(((ModelType) o).version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version);
    }

    @Override
    public String toString() {
        return name + ":" + version;
    }
}
