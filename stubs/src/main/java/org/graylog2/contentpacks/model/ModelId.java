// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/** The id of an entity inside a content pack. */
public class ModelId {
    private final String id;

    private ModelId(String id) {
        this.id = id;
    }

    @JsonCreator
    public static ModelId of(String id) {
        return new ModelId(id);
    }

    @JsonValue
    public String id() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelId && id.equals(((ModelId) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
