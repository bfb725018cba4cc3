/*
 * Defines the per-type display data returned by the ui_mapping endpoint. of() copies success,
 * danger, indicator and defaultIndicator from an IndicatorTemplate through the builder, leaving
 * out the template's title, description and type. The builder's build() requires indicator and
 * defaultIndicator. The same Builder also lets Jackson read this shape back from JSON, ignoring
 * unknown keys.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.zennoren.plugins.contentui.IndicatorTemplate;

@JsonDeserialize(builder = IndicatorTemplateResponse.Builder.class)
@AutoValue
public abstract class IndicatorTemplateResponse {

    /**
     * Shared by the accessor and the builder setter so that writing and reading use the same
     * defaultIndicator key.
     */
    private static final String FIELD_DEFAULT_INDICATOR = "defaultIndicator";


    @JsonProperty("success")
    @Nullable
    public abstract List<String> success();

    @JsonProperty("danger")
    @Nullable
    public abstract List<String> danger();

    @JsonProperty("indicator")
    public abstract String indicator();

    @JsonProperty(FIELD_DEFAULT_INDICATOR)
    public abstract String defaultIndicator();


    /**
     * Throws from the builder if the template's indicator or defaultIndicator is null. The lists
     * pass through as they are, including null.
     */
    public static IndicatorTemplateResponse of(IndicatorTemplate template){
        return IndicatorTemplateResponse.Builder.builder()
                .success(template.success())
                .danger(template.danger())
                .indicator(template.indicator())
                .defaultIndicator(template.defaultIndicator())
                .build();
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue.Builder
    public abstract static class Builder {

        @JsonProperty("success")
        public abstract Builder success(List<String> success);

        @JsonProperty("danger")
        public abstract Builder danger(List<String> danger);

        @JsonProperty("indicator")
        public abstract Builder indicator(String indicator);

        @JsonProperty(FIELD_DEFAULT_INDICATOR)
        public abstract Builder defaultIndicator(String defaultIndicator);

        public abstract IndicatorTemplateResponse build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_IndicatorTemplateResponse.Builder();
        }
        }
}
