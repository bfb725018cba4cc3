// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks.model.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableSet;

import org.graylog2.contentpacks.model.ModelId;
import org.graylog2.contentpacks.model.ModelType;
import org.graylog2.contentpacks.model.constraints.Constraint;

/** One entity of a content pack: its id and type, its data as JSON, and its constraints. */
public class EntityV1 {
    private final ModelId id;
    private final ModelType type;
    private final JsonNode data;
    private final ImmutableSet<Constraint> constraints;

    private EntityV1(ModelId id, ModelType type, JsonNode data, ImmutableSet<Constraint> constraints) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.constraints = constraints;
    }

    @JsonCreator
    public static EntityV1 create(@JsonProperty("id") ModelId id,
                                  @JsonProperty("type") ModelType type,
                                  @JsonProperty("data") JsonNode data) {
        return new EntityV1(id, type, data, ImmutableSet.of());
    }

    @JsonProperty("id")
    public ModelId id() {
        return id;
    }

    @JsonProperty("type")
    public ModelType type() {
        return type;
    }

    @JsonProperty("data")
    public JsonNode data() {
        return data;
    }

    public ImmutableSet<Constraint> constraints() {
        return constraints;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ModelId id;
        private ModelType type;
        private JsonNode data;
        private ImmutableSet<Constraint> constraints = ImmutableSet.of();

        public Builder id(ModelId id) {
            this.id = id;
            return this;
        }

        public Builder type(ModelType type) {
            this.type = type;
            return this;
        }

        public Builder data(JsonNode data) {
            this.data = data;
            return this;
        }

        public Builder constraints(ImmutableSet<Constraint> constraints) {
            this.constraints = constraints;
            return this;
        }

        public EntityV1 build() {
            return new EntityV1(id, type, data, constraints);
        }
    }
}
