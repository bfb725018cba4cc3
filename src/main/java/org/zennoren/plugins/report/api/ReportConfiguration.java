/*
 * Describes a report: title texts and logo, widgets with their positions, delivery settings, an
 * optional timezone, a layout and parameter bindings. Jackson serializes it, and the id maps to
 * the Mongo _id. builder() returns a Builder preset with a fresh ObjectId hex id and empty
 * defaults. create, the Jackson entry point, sends every field through that builder, and a missing
 * delivery or parameter map is replaced by a default. AutoValue_ReportConfiguration supplies the
 * concrete class.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.zennoren.plugins.views.search.Parameter;
import org.joda.time.DateTimeZone;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@JsonAutoDetect
@AutoValue
public abstract  class ReportConfiguration {
    /**
     * JSON property names shared by the accessors and the create parameters, so the two stay in
     * step.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_SUBTITLE = "subtitle";
    public static final String FIELD_LOGO = "logo";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_WIDGETS = "widgets";
    public static final String FIELD_POSITIONS = "positions";
    @Deprecated
    public static final String FIELD_SCHEDULING = "scheduling";
    public static final String FIELD_DELIVERY = "delivery";
    public static final String FIELD_TIMEZONE = "timezone";
    public static final String FIELD_LAYOUT = "layout";


    /**
     * Stored as the Mongo _id in ObjectId form, so the value has to be a valid 24-character hex
     * ObjectId string.
     */
    @JsonProperty(FIELD_ID)
    @Id
    @ObjectId
    public abstract String id();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    @JsonProperty(FIELD_SUBTITLE)
    @Nullable
    public abstract String subtitle();

    @JsonProperty(FIELD_LOGO)
    @Nullable
    public abstract String logo();

    @JsonProperty(FIELD_DESCRIPTION)
    @Nullable
    public abstract String description();

    @JsonProperty(FIELD_WIDGETS)
    public abstract List<ReportWidget> widgets();

    @JsonProperty(FIELD_POSITIONS)
    public abstract List<ReportWidgetPosition> positions();

    @JsonProperty(FIELD_DELIVERY)
    public abstract ReportDelivery delivery();

    /**
     * An Optional rather than null marks that no timezone is set.
     */
    @JsonProperty(FIELD_TIMEZONE)
    public abstract Optional<DateTimeZone> timezone();

    @JsonProperty(FIELD_LAYOUT)
    @Nullable
    public abstract ReportLayout layout();

    /**
     * This property name is written out literally here and in create, because it has no FIELD_
     * constant.
     */
    @JsonProperty("parameter_values")
    public abstract Map<String, Parameter.Binding> parameterValues();

    /**
     * Each call makes a new ObjectId, so two builders get different ids. Subtitle and description
     * start as empty strings, not null. Title, logo and layout stay unset, and a build without a
     * title fails with "Missing required properties: title".
     */
    public static Builder builder() {
        return new AutoValue_ReportConfiguration.Builder()
                .id(new org.bson.types.ObjectId().toHexString())
                .subtitle("")
                .description("")
                .delivery(ReportDelivery.builder().build())
                .widgets(Collections.emptyList())
                .positions(Collections.emptyList())
                .parameterValues(Collections.emptyMap());
    }

    /**
     * Lets callers change some fields of an existing configuration while keeping the rest.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder id(String id);

        public abstract Builder title(String title);

        public abstract Builder subtitle(String subtitle);

        public abstract Builder logo(String logo);

        public abstract Builder description(String description);

        public abstract Builder widgets(List<ReportWidget> widgets);

        public abstract Builder positions(List<ReportWidgetPosition> positions);

        public abstract Builder delivery(ReportDelivery delivery);

        public abstract Builder layout(@Nullable ReportLayout layout);

        public abstract Builder timezone(Optional<DateTimeZone> timezone);

        public abstract Builder parameterValues(Map<String, Parameter.Binding> parameterBindings);

        public abstract ReportConfiguration build();
    }

    /**
     * Jackson passes null for an absent property. A missing id, title, widgets, positions or
     * timezone therefore makes the corresponding setter throw. A missing subtitle or description
     * overwrites the empty-string defaults with null. A missing delivery becomes
     * ReportDelivery.builder().build(), and missing parameter_values becomes an empty map.
     */
    @JsonCreator
    public static ReportConfiguration create(
            @JsonProperty(FIELD_ID) @Id @ObjectId String id,
            @JsonProperty(FIELD_TITLE) String title,
            @JsonProperty(FIELD_SUBTITLE) String subtitle,
            @JsonProperty(FIELD_LOGO) String logo,
            @JsonProperty(FIELD_DESCRIPTION) String description,
            @JsonProperty(FIELD_WIDGETS) List<ReportWidget> widgets,
            @JsonProperty(FIELD_POSITIONS) List<ReportWidgetPosition> positions,
            @JsonProperty(FIELD_DELIVERY) ReportDelivery delivery,
            @JsonProperty(FIELD_TIMEZONE) Optional<DateTimeZone> timezone,
            @JsonProperty(FIELD_LAYOUT) @Nullable ReportLayout layout,
            @JsonProperty(value = "parameter_values") @Nullable Map<String, Parameter.Binding> parameterValues) {
        // builder() makes a random id that id(id) replaces straight away, so the stored id always
        // comes from the input.
        return builder()
                .id(id)
                .title(title)
                .subtitle(subtitle)
                .logo(logo)
                .description(description)
                .widgets(widgets)
                .positions(positions)
                .delivery(MoreObjects.firstNonNull(delivery, ReportDelivery.builder().build()))
                .timezone(timezone)
                .layout(layout)
                .parameterValues(MoreObjects.firstNonNull(parameterValues, Collections.emptyMap()))
                .build();
    }
}
