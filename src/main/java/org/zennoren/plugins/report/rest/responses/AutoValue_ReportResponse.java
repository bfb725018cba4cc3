/*
 * Immutable value holder behind ReportResponse: the constructor rejects null for id, title,
 * timezone, parameters and parameterValues, and stores the other six fields as given, possibly
 * null. Accessors return the stored references and carry the Jackson property names, so JSON
 * output uses parameter_values while toString prints parameterValues. equals and hashCode cover
 * the same eleven fields in the same order and treat two nulls in a nullable field as equal.
 */
package org.zennoren.plugins.report.rest.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.api.ReportLayout;
import org.zennoren.plugins.report.api.ReportWidgetPosition;
import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.zennoren.plugins.views.search.Parameter;
import org.joda.time.DateTimeZone;

final class AutoValue_ReportResponse extends ReportResponse {

  private final String id;

  private final String title;

  private final String subtitle;

  private final String description;

  private final List<ReportDashboardWidget> widgets;

  private final List<ReportWidgetPosition> positions;

  private final ReportDelivery delivery;

  private final Optional<DateTimeZone> timezone;

  private final Map<String, Parameter> parameters;

  private final ReportLayout layout;

  private final Map<String, Parameter.Binding> parameterValues;

  /**
   * Failing fast here means a ReportResponse never holds null in a required field, which lets
   * equals and hashCode call methods on those fields without null checks. A missing timezone must
   * be passed as an empty Optional, because null throws.
   */
  AutoValue_ReportResponse(
      String id,
      String title,
      @Nullable String subtitle,
      @Nullable String description,
      @Nullable List<ReportDashboardWidget> widgets,
      @Nullable List<ReportWidgetPosition> positions,
      @Nullable ReportDelivery delivery,
      Optional<DateTimeZone> timezone,
      Map<String, Parameter> parameters,
      @Nullable ReportLayout layout,
      Map<String, Parameter.Binding> parameterValues) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    this.subtitle = subtitle;
    this.description = description;
    this.widgets = widgets;
    this.positions = positions;
    this.delivery = delivery;
    if (timezone == null) {
      throw new NullPointerException("Null timezone");
    }
    this.timezone = timezone;
    if (parameters == null) {
      throw new NullPointerException("Null parameters");
    }
    this.parameters = parameters;
    this.layout = layout;
    if (parameterValues == null) {
      throw new NullPointerException("Null parameterValues");
    }
    this.parameterValues = parameterValues;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("subtitle")
  @Nullable
  @Override
  public String subtitle() {
    return subtitle;
  }

  @JsonProperty("description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("widgets")
  @Nullable
  @Override
  public List<ReportDashboardWidget> widgets() {
    return widgets;
  }

  @JsonProperty("positions")
  @Nullable
  @Override
  public List<ReportWidgetPosition> positions() {
    return positions;
  }

  @JsonProperty("delivery")
  @Nullable
  @Override
  public ReportDelivery delivery() {
    return delivery;
  }

  @JsonProperty("timezone")
  @Override
  public Optional<DateTimeZone> timezone() {
    return timezone;
  }

  @JsonProperty("parameters")
  @Override
  public Map<String, Parameter> parameters() {
    return parameters;
  }

  @Nullable
  @JsonProperty("layout")
  @Override
  public ReportLayout layout() {
    return layout;
  }

  /**
   * The JSON key differs from the Java name, and clients read it as parameter_values; renaming it
   * changes the wire format.
   */
  @JsonProperty("parameter_values")
  @Override
  public Map<String, Parameter.Binding> parameterValues() {
    return parameterValues;
  }

  @Override
  public String toString() {
    // Prints nullable fields as the text null and an absent timezone as Optional.empty.
    return "ReportResponse{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "subtitle=" + subtitle + ", "
        + "description=" + description + ", "
        + "widgets=" + widgets + ", "
        + "positions=" + positions + ", "
        + "delivery=" + delivery + ", "
        + "timezone=" + timezone + ", "
        + "parameters=" + parameters + ", "
        + "layout=" + layout + ", "
        + "parameterValues=" + parameterValues
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ReportResponse, not only this class, and reads the other side through its
    // accessors, so another implementation holding equal values compares equal. For nullable
    // fields two nulls count as equal, and null against a value counts as unequal.
    if (o instanceof ReportResponse) {
      ReportResponse that = (ReportResponse) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && (this.subtitle == null ? that.subtitle() == null : this.subtitle.equals(that.subtitle()))
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && (this.widgets == null ? that.widgets() == null : this.widgets.equals(that.widgets()))
          && (this.positions == null ? that.positions() == null : this.positions.equals(that.positions()))
          && (this.delivery == null ? that.delivery() == null : this.delivery.equals(that.delivery()))
          && this.timezone.equals(that.timezone())
          && this.parameters.equals(that.parameters())
          && (this.layout == null ? that.layout() == null : this.layout.equals(that.layout()))
          && this.parameterValues.equals(that.parameterValues());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order: each step multiplies the running value by 1000003 and
    // XORs in the next field's hash, with null counting as 0. Start: 1 × 1000003 = 1000003, then
    // XOR id.hashCode(); int overflow in later steps wraps silently. A null field still takes its
    // multiply step, so moving a value from one field to another changes the result, and objects
    // that are equal by equals hash alike because both methods use the same fields.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (subtitle == null) ? 0 : subtitle.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= (widgets == null) ? 0 : widgets.hashCode();
    h$ *= 1000003;
    h$ ^= (positions == null) ? 0 : positions.hashCode();
    h$ *= 1000003;
    h$ ^= (delivery == null) ? 0 : delivery.hashCode();
    h$ *= 1000003;
    h$ ^= timezone.hashCode();
    h$ *= 1000003;
    h$ ^= parameters.hashCode();
    h$ *= 1000003;
    h$ ^= (layout == null) ? 0 : layout.hashCode();
    h$ *= 1000003;
    h$ ^= parameterValues.hashCode();
    return h$;
  }

}
