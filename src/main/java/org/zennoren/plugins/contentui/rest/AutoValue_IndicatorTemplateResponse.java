/*
 * Holds an immutable four-field view of an indicator template that is returned to the UI, along
 * with its builder. The two lists are optional. indicator and defaultIndicator are required: their
 * setters throw on null, and build() throws IllegalStateException if either was never set. equals
 * and hashCode handle the nullable lists null-safely.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_IndicatorTemplateResponse extends IndicatorTemplateResponse {

  private final List<String> success;

  private final List<String> danger;

  private final String indicator;

  private final String defaultIndicator;

  /**
   * Reached only from Builder.build(), which has already checked that indicator and
   * defaultIndicator are present. The list references are kept as given.
   */
  private AutoValue_IndicatorTemplateResponse(
      @Nullable List<String> success,
      @Nullable List<String> danger,
      String indicator,
      String defaultIndicator) {
    this.success = success;
    this.danger = danger;
    this.indicator = indicator;
    this.defaultIndicator = defaultIndicator;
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
   * Serialized as camelCase defaultIndicator, unlike the request's default_indicator key.
   */
  @JsonProperty("defaultIndicator")
  @Override
  public String defaultIndicator() {
    return defaultIndicator;
  }

  @Override
  public String toString() {
    return "IndicatorTemplateResponse{"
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
    if (o instanceof IndicatorTemplateResponse that) {
      // Compares against any IndicatorTemplateResponse through its accessors. Null lists are equal
      // only to null lists.
      return (this.success == null ? that.success() == null : this.success.equals(that.success()))
          && (this.danger == null ? that.danger() == null : this.danger.equals(that.danger()))
          && this.indicator.equals(that.indicator())
          && this.defaultIndicator.equals(that.defaultIndicator());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR scheme over the four fields in order, with a null list
    // adding 0.
    int h$ = 1;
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

  static final class Builder extends IndicatorTemplateResponse.Builder {
    private List<String> success;
    private List<String> danger;
    private String indicator;
    private String defaultIndicator;
    Builder() {
    }
    @Override
    public IndicatorTemplateResponse.Builder success(List<String> success) {
      // success and danger may be left unset or set to null; build() does not check them.
      this.success = success;
      return this;
    }
    @Override
    public IndicatorTemplateResponse.Builder danger(List<String> danger) {
      this.danger = danger;
      return this;
    }
    @Override
    public IndicatorTemplateResponse.Builder indicator(String indicator) {
      if (indicator == null) {
        throw new NullPointerException("Null indicator");
      }
      this.indicator = indicator;
      return this;
    }
    @Override
    public IndicatorTemplateResponse.Builder defaultIndicator(String defaultIndicator) {
      if (defaultIndicator == null) {
        throw new NullPointerException("Null defaultIndicator");
      }
      this.defaultIndicator = defaultIndicator;
      return this;
    }
    @Override
    public IndicatorTemplateResponse build() {
      // If neither required field was set, the message reads "Missing required properties:
      // indicator defaultIndicator".
      String missing = "";
      if (indicator == null) {
        missing += " indicator";
      }
      if (defaultIndicator == null) {
        missing += " defaultIndicator";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_IndicatorTemplateResponse(
          this.success,
          this.danger,
          this.indicator,
          this.defaultIndicator);
    }
  }

}
