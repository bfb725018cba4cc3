/*
 * Describes a report for JSON output and input: an abstract value type whose accessors name the
 * JSON keys, with a JsonCreator factory that lets Jackson rebuild it from those same keys. The
 * second factory assembles a response from a stored ReportConfiguration plus widgets and
 * parameters supplied by the caller.
 */
package org.zennoren.plugins.report.rest.responses;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportLayout;
import org.zennoren.plugins.report.api.ReportWidgetPosition;
import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.zennoren.plugins.views.search.Parameter;
import org.joda.time.DateTimeZone;

@JsonAutoDetect
@AutoValue
public abstract class ReportResponse {

    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("subtitle")
    @Nullable
    public abstract String subtitle();

    @JsonProperty("description")
    @Nullable
    public abstract String description();

    @JsonProperty("widgets")
    @Nullable
    public abstract List<ReportDashboardWidget> widgets();

    @JsonProperty("positions")
    @Nullable
    public abstract List<ReportWidgetPosition> positions();

    @JsonProperty("delivery")
    @Nullable
    public abstract ReportDelivery delivery();

    @JsonProperty("timezone")
    public abstract Optional<DateTimeZone> timezone();

    @JsonProperty("parameters")
    public abstract Map<String, Parameter> parameters();

    @Nullable
    @JsonProperty("layout")
    public abstract ReportLayout layout();

    @JsonProperty("parameter_values")
    public abstract Map<String, Parameter.Binding> parameterValues();


    /**
     * Jackson calls this with the value found under each key. A null for id, title, timezone,
     * parameters or parameter_values makes the constructor throw NullPointerException, while
     * subtitle, description, widgets, positions, delivery and layout may be null.
     */
    @JsonCreator
    public static ReportResponse create(
            @JsonProperty("id") String id,
            @JsonProperty("title") String title,
            @JsonProperty("subtitle") String subtitle,
            @JsonProperty("description") String description,
            @JsonProperty("widgets") List<ReportDashboardWidget> widgets,
            @JsonProperty("positions") List<ReportWidgetPosition> positions,
            @JsonProperty("delivery") ReportDelivery delivery,
            @JsonProperty("timezone") Optional<DateTimeZone> timezone,
            @JsonProperty("parameters") Map<String, Parameter> parameters,
            @JsonProperty("layout") @Nullable ReportLayout layout,
            @JsonProperty("parameter_values") Map<String, Parameter.Binding> parameterValues) {
        return new AutoValue_ReportResponse(id, title, subtitle, description, widgets, positions, delivery, timezone, parameters, layout, parameterValues);
    }

    /**
     * Copies every field except widgets and parameters from the configuration; those two come from
     * the caller. The configuration's id, title, timezone and parameterValues must be non-null, as
     * must the caller's parameters map, or the constructor throws.
     */
    public static ReportResponse create(ReportConfiguration reportConfiguration, List<ReportDashboardWidget> widgets, Map<String, Parameter> parameters) {
        return create(
                reportConfiguration.id(),
                reportConfiguration.title(),
                reportConfiguration.subtitle(),
                reportConfiguration.description(),
                widgets,
                reportConfiguration.positions(),
                reportConfiguration.delivery(),
                reportConfiguration.timezone(),
                parameters,
                reportConfiguration.layout(),
                reportConfiguration.parameterValues()
        );
    }
}
