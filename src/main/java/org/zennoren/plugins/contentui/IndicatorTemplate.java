/*
 * Declares the indicator template as an immutable value whose concrete class is
 * AutoValue_IndicatorTemplate; one set of Jackson annotations serves both JSON reading and
 * MongoJack persistence. Reading goes through Builder: Jackson calls builder(), passes each known
 * key to its setter and finishes with build. A document lacking title, type, indicator or
 * default_indicator therefore fails with IllegalStateException, while unknown keys are ignored.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * An indicator template, both the REST answer and the stored document. MongoJack maps id to the
 * document _id; a template without id gets one when it is first saved. The JSON keys are those of
 * IndicatorTemplateRequest.
 */
@JsonDeserialize(builder = IndicatorTemplate.Builder.class)
@AutoValue
public abstract class IndicatorTemplate {

    @JsonProperty("id")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Id
    @ObjectId
    @Nullable
    public abstract String id();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("description")
    @Nullable
    public abstract String description();

    @JsonProperty("type")
    public abstract String type();

    @JsonProperty("success")
    @Nullable
    public abstract List<String> success();

    @JsonProperty("danger")
    @Nullable
    public abstract List<String> danger();

    @JsonProperty("indicator")
    public abstract String indicator();

    /**
     * The JSON key default_indicator differs from the method name; the builder setter carries the
     * same key, so writing and reading agree.
     */
    @JsonProperty("default_indicator")
    public abstract String defaultIndicator();

    /**
     * ignoreUnknown lets stored or posted documents carry extra keys without failing
     * deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue.Builder
    public abstract static class Builder {

        @JsonProperty("id")
        @Id
        @ObjectId
        public abstract Builder id(String id);

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("type")
        public abstract Builder type(String type);

        @JsonProperty("success")
        public abstract Builder success(List<String> success);

        @JsonProperty("danger")
        public abstract Builder danger(List<String> danger);

        @JsonProperty("indicator")
        public abstract Builder indicator(String indicator);

        @JsonProperty("default_indicator")
        public abstract Builder defaultIndicator(String defaultIndicator);

        public abstract IndicatorTemplate build();

        /**
         * Jackson's entry point for reading: it obtains a fresh builder here for each document.
         */
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_IndicatorTemplate.Builder();
        }
    }
}
