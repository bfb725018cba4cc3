/*
 * Concrete immutable implementation of ReportConfiguration. It holds eleven fields, exposes them
 * through Jackson-annotated accessors, and bases equality, hashing and the string form on all of
 * them. Its nested Builder gathers values, rejects null for required fields as soon as they are
 * set, and in build() checks that id, title, widgets, positions, delivery and parameterValues were
 * set before calling the private constructor. toBuilder copies an instance into a fresh Builder so
 * a changed copy can be built. The constructor itself checks nothing and relies on build() for the
 * non-null guarantees.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.zennoren.plugins.views.search.Parameter;
import org.joda.time.DateTimeZone;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * Package-private and final, so instances come only from Builder.build().
 */
final class AutoValue_ReportConfiguration extends ReportConfiguration {

  /**
   * Never null once built, because both the setter and build() reject a missing id.
   */
  private final String id;

  private final String title;

  /**
   * subtitle, logo, description and layout are the four fields allowed to be null.
   */
  private final String subtitle;

  private final String logo;

  private final String description;

  /**
   * Lists and maps are kept by reference, so a caller that later mutates the passed list or map
   * changes what this instance returns.
   */
  private final List<ReportWidget> widgets;

  private final List<ReportWidgetPosition> positions;

  private final ReportDelivery delivery;

  /**
   * Never null: the builder defaults it to Optional.empty() and its setter rejects null.
   */
  private final Optional<DateTimeZone> timezone;

  private final ReportLayout layout;

  private final Map<String, Parameter.Binding> parameterValues;

  /**
   * Assigns fields without checks, so its only caller, build(), must have validated the required
   * ones.
   */
  private AutoValue_ReportConfiguration(
      String id,
      String title,
      @Nullable String subtitle,
      @Nullable String logo,
      @Nullable String description,
      List<ReportWidget> widgets,
      List<ReportWidgetPosition> positions,
      ReportDelivery delivery,
      Optional<DateTimeZone> timezone,
      @Nullable ReportLayout layout,
      Map<String, Parameter.Binding> parameterValues) {
    this.id = id;
    this.title = title;
    this.subtitle = subtitle;
    this.logo = logo;
    this.description = description;
    this.widgets = widgets;
    this.positions = positions;
    this.delivery = delivery;
    this.timezone = timezone;
    this.layout = layout;
    this.parameterValues = parameterValues;
  }

  @JsonProperty("id")
  @Id
  @ObjectId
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

  @JsonProperty("logo")
  @Nullable
  @Override
  public String logo() {
    return logo;
  }

  @JsonProperty("description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("widgets")
  @Override
  public List<ReportWidget> widgets() {
    return widgets;
  }

  @JsonProperty("positions")
  @Override
  public List<ReportWidgetPosition> positions() {
    return positions;
  }

  @JsonProperty("delivery")
  @Override
  public ReportDelivery delivery() {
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
    // Prints every field in declaration order, and null fields appear as "null".
    return "ReportConfiguration{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "subtitle=" + subtitle + ", "
        + "logo=" + logo + ", "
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
    // Any ReportConfiguration counts as a match, compared through its accessors, not only this
    // class. Required fields are compared directly, while nullable ones are null-checked first.
    if (o instanceof ReportConfiguration) {
      ReportConfiguration that = (ReportConfiguration) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && (this.subtitle == null ? that.subtitle() == null : this.subtitle.equals(that.subtitle()))
          && (this.logo == null ? that.logo() == null : this.logo.equals(that.logo()))
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.widgets.equals(that.widgets())
          && this.positions.equals(that.positions())
          && this.delivery.equals(that.delivery())
          && this.timezone.equals(that.timezone())
          && (this.layout == null ? that.layout() == null : this.layout.equals(that.layout()))
          && this.parameterValues.equals(that.parameterValues());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each field multiplies the hash by 1000003 and then XORs in the field's
    // hash, or 0 if the field is null. For example, the first step gives 1000003 ^ id.hashCode().
    // Int overflow wraps, and the field order matches equals, so equal objects hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (subtitle == null) ? 0 : subtitle.hashCode();
    h$ *= 1000003;
    h$ ^= (logo == null) ? 0 : logo.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= widgets.hashCode();
    h$ *= 1000003;
    h$ ^= positions.hashCode();
    h$ *= 1000003;
    h$ ^= delivery.hashCode();
    h$ *= 1000003;
    h$ ^= timezone.hashCode();
    h$ *= 1000003;
    h$ ^= (layout == null) ? 0 : layout.hashCode();
    h$ *= 1000003;
    h$ ^= parameterValues.hashCode();
    return h$;
  }

  @Override
  public ReportConfiguration.Builder toBuilder() {
    // The copy holds the same references, so unchanged fields are shared with this instance.
    return new AutoValue_ReportConfiguration.Builder(this);
  }

  /**
   * A mutable holder. Setters can be called in any order and more than once, with the last value
   * winning.
   */
  static final class Builder extends ReportConfiguration.Builder {
    private String id;
    private String title;
    private String subtitle;
    private String logo;
    private String description;
    private List<ReportWidget> widgets;
    private List<ReportWidgetPosition> positions;
    private ReportDelivery delivery;
    /**
     * The only field with a default here, which is why build() does not list timezone among the
     * missing properties.
     */
    private Optional<DateTimeZone> timezone = Optional.empty();
    private ReportLayout layout;
    private Map<String, Parameter.Binding> parameterValues;

    Builder() {
    }

    /**
     * Reads every value through the accessors, so the Builder starts fully populated and build()
     * succeeds without further calls.
     */
    private Builder(ReportConfiguration source) {
      this.id = source.id();
      this.title = source.title();
      this.subtitle = source.subtitle();
      this.logo = source.logo();
      this.description = source.description();
      this.widgets = source.widgets();
      this.positions = source.positions();
      this.delivery = source.delivery();
      this.timezone = source.timezone();
      this.layout = source.layout();
      this.parameterValues = source.parameterValues();
    }

    @Override
    public ReportConfiguration.Builder id(String id) {
      // Required setters fail immediately with a NullPointerException that names the field, not
      // later in build().
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }

    @Override
    public ReportConfiguration.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }

    @Override
    public ReportConfiguration.Builder subtitle(String subtitle) {
      // subtitle, logo and description take null without complaint.
      this.subtitle = subtitle;
      return this;
    }

    @Override
    public ReportConfiguration.Builder logo(String logo) {
      this.logo = logo;
      return this;
    }

    @Override
    public ReportConfiguration.Builder description(String description) {
      this.description = description;
      return this;
    }

    @Override
    public ReportConfiguration.Builder widgets(List<ReportWidget> widgets) {
      if (widgets == null) {
        throw new NullPointerException("Null widgets");
      }
      this.widgets = widgets;
      return this;
    }

    @Override
    public ReportConfiguration.Builder positions(List<ReportWidgetPosition> positions) {
      if (positions == null) {
        throw new NullPointerException("Null positions");
      }
      this.positions = positions;
      return this;
    }

    @Override
    public ReportConfiguration.Builder delivery(ReportDelivery delivery) {
      if (delivery == null) {
        throw new NullPointerException("Null delivery");
      }
      this.delivery = delivery;
      return this;
    }

    @Override
    public ReportConfiguration.Builder timezone(Optional<DateTimeZone> timezone) {
      if (timezone == null) {
        throw new NullPointerException("Null timezone");
      }
      this.timezone = timezone;
      return this;
    }

    @Override
    public ReportConfiguration.Builder layout(@Nullable ReportLayout layout) {
      this.layout = layout;
      return this;
    }

    @Override
    public ReportConfiguration.Builder parameterValues(Map<String, Parameter.Binding> parameterValues) {
      if (parameterValues == null) {
        throw new NullPointerException("Null parameterValues");
      }
      this.parameterValues = parameterValues;
      return this;
    }

    @Override
    public ReportConfiguration build() {
      // Every unset required field adds its name with a leading space. With id and delivery unset
      // the message reads "Missing required properties: id delivery".
      // ReportConfiguration.builder() presets the other required fields, so title is normally the
      // only one that can be missing.
      String missing = "";
      if (id == null) {
        missing += " id";
      }
      if (title == null) {
        missing += " title";
      }
      if (widgets == null) {
        missing += " widgets";
      }
      if (positions == null) {
        missing += " positions";
      }
      if (delivery == null) {
        missing += " delivery";
      }
      if (parameterValues == null) {
        missing += " parameterValues";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passes the values in declaration order, and the constructor's parameter order must match.
      return new AutoValue_ReportConfiguration(
          id,
          title,
          subtitle,
          logo,
          description,
          widgets,
          positions,
          delivery,
          timezone,
          layout,
          parameterValues);
    }
  }

}
