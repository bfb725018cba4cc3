/*
 * Declares the request body for creating or updating an indicator template. Jackson builds it
 * through Builder: it obtains an instance from the @JsonCreator factory, calls the setter whose
 * @JsonProperty matches each JSON key, then calls build(). A body that lacks type, title,
 * indicator or default_indicator fails in build() with IllegalStateException, while keys the
 * builder doesn't know are ignored.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@JsonDeserialize(builder = IndicatorTemplateRequest.Builder.class)
@AutoValue
public abstract class IndicatorTemplateRequest {

    // below are the json properties for the corresponding builder method in the Builder class
    @JsonProperty("type")
    public abstract String type();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("description")
    @Nullable
    public abstract String description();

    @JsonProperty("success")
    @Nullable
    public abstract List<String> success();

    @JsonProperty("danger")
    @Nullable
    public abstract List<String> danger();

    @JsonProperty("indicator")
    public abstract String indicator();

    @JsonProperty("default_indicator")
    public abstract String defaultIndicator();

    /**
     * Unknown JSON keys are skipped instead of failing deserialization, so clients can send extra
     * fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue.Builder
    public abstract static class Builder {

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

        public abstract IndicatorTemplateRequest build();

        /**
         * Jackson calls this factory to get an empty builder before it applies the JSON
         * properties.
         */
        @JsonCreator
        public static Builder builder() {
                return new AutoValue_IndicatorTemplateRequest.Builder();
            }
        }

}
