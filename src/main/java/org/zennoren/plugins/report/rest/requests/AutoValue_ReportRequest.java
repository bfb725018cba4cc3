/*
 * Holds one report request as an immutable value with ten fields. The constructor rejects null for
 * title, widgets, delivery, timezone and parameterValues, and accepts null for the other five. The
 * accessors return the stored references under the same JSON keys that ReportRequest declares.
 * equals, hashCode and toString all cover all ten fields and handle the nullable ones null-safely,
 * so two instances with equal fields behave alike as map keys or set members.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.api.ReportLayout;
import org.zennoren.plugins.report.api.ReportWidgetPosition;
import org.zennoren.plugins.views.search.Parameter;
import org.joda.time.DateTimeZone;

/**
 * Package-private, so code outside this package obtains instances only through
 * ReportRequest.create.
 */
final class AutoValue_ReportRequest extends ReportRequest {

  private final String title;

  private final String subtitle;

  private final String logoDataUrl;

  private final String description;

  private final List<ReportWidgetReference> widgets;

  private final List<ReportWidgetPosition> positions;

  /**
   * delivery and timezone are never null; an absent value is expressed as an empty Optional.
   */
  private final Optional<ReportDelivery> delivery;

  private final Optional<DateTimeZone> timezone;

  private final ReportLayout layout;

  private final Map<String, Parameter.Binding> parameterValues;

  AutoValue_ReportRequest(
      String title,
      @Nullable String subtitle,
      @Nullable String logoDataUrl,
      @Nullable String description,
      List<ReportWidgetReference> widgets,
      @Nullable List<ReportWidgetPosition> positions,
      Optional<ReportDelivery> delivery,
      Optional<DateTimeZone> timezone,
      @Nullable ReportLayout layout,
      Map<String, Parameter.Binding> parameterValues) {
    // The checks run in parameter order, so when several required arguments are null the message
    // names the first one: a null title and null widgets gives "Null title".
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    this.subtitle = subtitle;
    this.logoDataUrl = logoDataUrl;
    this.description = description;
    if (widgets == null) {
      throw new NullPointerException("Null widgets");
    }
    // Lists and the map are stored as passed, without copying, so changes made through the
    // caller's reference show up here and shift equals and hashCode.
    this.widgets = widgets;
    this.positions = positions;
    if (delivery == null) {
      throw new NullPointerException("Null delivery");
    }
    this.delivery = delivery;
    if (timezone == null) {
      throw new NullPointerException("Null timezone");
    }
    this.timezone = timezone;
    this.layout = layout;
    if (parameterValues == null) {
      throw new NullPointerException("Null parameterValues");
    }
    this.parameterValues = parameterValues;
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

  /**
   * The Java name logoDataUrl is serialized under the key "logo", the same key create reads.
   */
  @JsonProperty("logo")
  @Nullable
  @Override
  public String logoDataUrl() {
    return logoDataUrl;
  }

  @JsonProperty("description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("widgets")
  @Override
  public List<ReportWidgetReference> widgets() {
    return widgets;
  }

  @JsonProperty("positions")
  @Nullable
  @Override
  public List<ReportWidgetPosition> positions() {
    return positions;
  }

  @JsonProperty("delivery")
  @Override
  public Optional<ReportDelivery> delivery() {
    return delivery;
  }

  @JsonProperty("timezone")
  @Override
  public Optional<DateTimeZone> timezone() {
    return timezone;
  }

  @JsonProperty("layout")
  @Nullable
  @Override
  public ReportLayout layout() {
    return layout;
  }

  @JsonProperty("parameter_values")
  @Override
  public Map<String, Parameter.Binding> parameterValues() {
    return parameterValues;
  }

  @Override
  public String toString() {
    // Every field is printed in full, so a long logo data URL makes this string equally long.
    return "ReportRequest{"
        + "title=" + title + ", "
        + "subtitle=" + subtitle + ", "
        + "logoDataUrl=" + logoDataUrl + ", "
        + "description=" + description + ", "
        + "widgets=" + widgets + ", "
        + "positions=" + positions + ", "
        + "delivery=" + delivery + ", "
        + "timezone=" + timezone + ", "
        + "layout=" + layout + ", "
        + "parameterValues=" + parameterValues
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ReportRequest is accepted and compared through its accessors, not only this class; a
    // nullable field matches when both sides are null.
    if (o instanceof ReportRequest) {
      ReportRequest that = (ReportRequest) o;
      return this.title.equals(that.title())
          && (this.subtitle == null ? that.subtitle() == null : this.subtitle.equals(that.subtitle()))
          && (this.logoDataUrl == null ? that.logoDataUrl() == null : this.logoDataUrl.equals(that.logoDataUrl()))
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.widgets.equals(that.widgets())
          && (this.positions == null ? that.positions() == null : this.positions.equals(that.positions()))
          && this.delivery.equals(that.delivery())
          && this.timezone.equals(that.timezone())
          && (this.layout == null ? that.layout() == null : this.layout.equals(that.layout()))
          && this.parameterValues.equals(that.parameterValues());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each field multiplies the running value by 1000003 and then XORs in that
    // field's hash, with null contributing 0 and int overflow wrapping. After title the value is
    // 1000003 ^ title.hashCode(); a null subtitle then multiplies again and XORs in 0. It uses the
    // same ten fields as equals, so equal objects hash equally.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.title.hashCode();
    h$ *= 1000003;
    h$ ^= (subtitle == null) ? 0 : this.subtitle.hashCode();
    h$ *= 1000003;
    h$ ^= (logoDataUrl == null) ? 0 : this.logoDataUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : this.description.hashCode();
    h$ *= 1000003;
    h$ ^= this.widgets.hashCode();
    h$ *= 1000003;
    h$ ^= (positions == null) ? 0 : this.positions.hashCode();
    h$ *= 1000003;
    h$ ^= this.delivery.hashCode();
    h$ *= 1000003;
    h$ ^= this.timezone.hashCode();
    h$ *= 1000003;
    h$ ^= (layout == null) ? 0 : this.layout.hashCode();
    h$ *= 1000003;
    h$ ^= this.parameterValues.hashCode();
    return h$;
  }

}
