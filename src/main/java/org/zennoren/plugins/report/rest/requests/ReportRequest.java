/*
 * Declares the shape of a report request: ten read-only properties with their JSON keys, plus the
 * create factory Jackson uses to build instances from JSON. Every instance is an
 * AutoValue_ReportRequest, whose constructor decides which properties may be null.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.api.ReportLayout;
import org.zennoren.plugins.report.api.ReportWidgetPosition;
import org.zennoren.plugins.views.search.Parameter;
import org.joda.time.DateTimeZone;

@AutoValue
@JsonAutoDetect
public abstract class ReportRequest {

    @JsonProperty("title")
    public abstract String title();
    @JsonProperty("subtitle")
    @Nullable
    public abstract String subtitle();
    /**
     * Named logoDataUrl in Java but read and written under the JSON key "logo".
     */
    @JsonProperty("logo")
    @Nullable
    public abstract String logoDataUrl();
    @JsonProperty("description")
    @Nullable
    public abstract String description();
    @JsonProperty("widgets")
    public abstract List<ReportWidgetReference> widgets();
    @JsonProperty("positions")
    @Nullable
    public abstract List<ReportWidgetPosition> positions();
    /**
     * delivery and timezone are Optional rather than nullable, so an absent value is an empty
     * Optional and never null.
     */
    @JsonProperty("delivery")
    public abstract Optional<ReportDelivery> delivery();
    @JsonProperty("timezone")
    public abstract Optional<DateTimeZone> timezone();
    @JsonProperty("layout")
    @Nullable
    public abstract ReportLayout layout();
    @JsonProperty("parameter_values")
    public abstract Map<String, Parameter.Binding> parameterValues();

    /**
     * Input reads the delivery from the "delivery" key, as output writes it.
     * A missing delivery becomes an empty Optional. timezone is passed on as given, so a null
     * timezone, title, widgets or parameterValues fails in the constructor with a
     * NullPointerException.
     */
    @JsonCreator
    public static ReportRequest create(@JsonProperty("title") String title,
                                       @JsonProperty("subtitle") String subtitle,
                                       @JsonProperty("logo") String logoDataUrl,
                                       @JsonProperty("description") String description,
                                       @JsonProperty("widgets") List<ReportWidgetReference> widgets,
                                       @JsonProperty("positions") List<ReportWidgetPosition> positions,
                                       @JsonProperty("delivery") ReportDelivery delivery,
                                       @JsonProperty("timezone") Optional<DateTimeZone> timezone,
                                       @JsonProperty("layout") ReportLayout layout,
                                       @JsonProperty("parameter_values") Map<String, Parameter.Binding> parameterValues) {
        // Arguments are positional and must follow the constructor's order; subtitle, logoDataUrl
        // and description are all Strings, so swapping any two of them still compiles and assigns
        // the wrong fields.
        return new AutoValue_ReportRequest(title, subtitle, logoDataUrl, description, widgets, positions, Optional.ofNullable(delivery), timezone, layout, parameterValues);
    }
}
