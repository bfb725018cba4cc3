/*
 * Holds an immutable indicator template request with seven fields, and the builder that is the
 * only way to create one. Builder collects values through chained setters. Its setters reject null
 * for the required fields right away, and build() reports any required field that was never set
 * before it calls the private constructor. Accessors carry Jackson property names, so an instance
 * serializes with the same keys it was read from. equals and hashCode treat the three nullable
 * fields null-safely and dereference the other four directly.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_IndicatorTemplateRequest extends IndicatorTemplateRequest {

  private final String type;

  private final String title;

  /**
   * Only description, success and danger can be null here; build() and the setters make sure the
   * other four are non-null.
   */
  private final String description;

  private final List<String> success;

  private final List<String> danger;

  private final String indicator;

  private final String defaultIndicator;

  private AutoValue_IndicatorTemplateRequest(
      String type,
      String title,
      @Nullable String description,
      @Nullable List<String> success,
      @Nullable List<String> danger,
      String indicator,
      String defaultIndicator) {
    // Stores the list references exactly as passed by build(), so changes to a caller's list later
    // show up through success() and danger().
    this.type = type;
    this.title = title;
    this.description = description;
    this.success = success;
    this.danger = danger;
    this.indicator = indicator;
    this.defaultIndicator = defaultIndicator;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("success")
  @Nullable
  @Override
  public List<String> success() {
    return success;
  }

  @JsonProperty("danger")
  @Nullable
  @Override
  public List<String> danger() {
    return danger;
  }

  @JsonProperty("indicator")
  @Override
  public String indicator() {
    return indicator;
  }

  /**
   * The JSON key is snake_case here, while the response type uses camelCase for the same value.
   */
  @JsonProperty("default_indicator")
  @Override
  public String defaultIndicator() {
    return defaultIndicator;
  }

  @Override
  public String toString() {
    // Null optional fields are printed as the text null rather than being left out.
    return "IndicatorTemplateRequest{"
        + "type=" + type + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "success=" + success + ", "
        + "danger=" + danger + ", "
        + "indicator=" + indicator + ", "
        + "defaultIndicator=" + defaultIndicator
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any IndicatorTemplateRequest through its accessors, not only this class. Nullable
    // fields use a null check before equals; the required fields call equals directly because they
    // are never null.
    if (o instanceof IndicatorTemplateRequest that) {
      return this.type.equals(that.type())
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && (this.success == null ? that.success() == null : this.success.equals(that.success()))
          && (this.danger == null ? that.danger() == null : this.danger.equals(that.danger()))
          && this.indicator.equals(that.indicator())
          && this.defaultIndicator.equals(that.defaultIndicator());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiply-then-XOR over the fields in declaration order, with 0 standing in for a null
    // optional field. The running value starts at 1 and is 1000003 just before type's hash is
    // XORed in; int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= (success == null) ? 0 : success.hashCode();
    h$ *= 1000003;
    h$ ^= (danger == null) ? 0 : danger.hashCode();
    h$ *= 1000003;
    h$ ^= indicator.hashCode();
    h$ *= 1000003;
    h$ ^= defaultIndicator.hashCode();
    return h$;
  }

  static final class Builder extends IndicatorTemplateRequest.Builder {
    private String type;
    private String title;
    private String description;
    private List<String> success;
    private List<String> danger;
    private String indicator;
    private String defaultIndicator;
    Builder() {
    }
    @Override
    public IndicatorTemplateRequest.Builder type(String type) {
      // Required setters fail at the call with a NullPointerException, so a null never reaches
      // build().
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder description(String description) {
      // Optional setters accept null and overwrite any earlier value.
      this.description = description;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder success(List<String> success) {
      this.success = success;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder danger(List<String> danger) {
      this.danger = danger;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder indicator(String indicator) {
      if (indicator == null) {
        throw new NullPointerException("Null indicator");
      }
      this.indicator = indicator;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder defaultIndicator(String defaultIndicator) {
      if (defaultIndicator == null) {
        throw new NullPointerException("Null defaultIndicator");
      }
      this.defaultIndicator = defaultIndicator;
      return this;
    }
    @Override
    public IndicatorTemplateRequest build() {
      // Each unset required field adds a space and its name. For example, if type and indicator
      // were never set, the message is "Missing required properties: type indicator". An empty
      // string means every required field is present.
      String missing = "";
      if (type == null) {
        missing += " type";
      }
      if (title == null) {
        missing += " title";
      }
      if (indicator == null) {
        missing += " indicator";
      }
      if (defaultIndicator == null) {
        missing += " defaultIndicator";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_IndicatorTemplateRequest(
          this.type,
          this.title,
          this.description,
          this.success,
          this.danger,
          this.indicator,
          this.defaultIndicator);
    }
  }

}
