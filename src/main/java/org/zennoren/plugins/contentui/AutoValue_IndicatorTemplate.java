/*
 * Immutable value implementation of IndicatorTemplate, created only through its nested Builder,
 * which IndicatorTemplate's Jackson deserialization and callers obtain from
 * IndicatorTemplate.Builder.builder(). The builder rejects null for title, type, indicator and
 * defaultIndicator as each one is set, and build reports all required fields that are still unset
 * in one error. id, description, success and danger may stay null, and equals, hashCode and
 * toString treat null as an ordinary value. Jackson annotations on the accessors repeat those of
 * IndicatorTemplate, so serialization writes the same keys and leaves out id when it is null.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_IndicatorTemplate extends IndicatorTemplate {

  @Nullable
  private final String id;

  private final String title;

  @Nullable
  private final String description;

  private final String type;

  @Nullable
  private final List<String> success;

  @Nullable
  private final List<String> danger;

  private final String indicator;

  private final String defaultIndicator;

  /**
   * The constructor does no checks of its own; the non-null rule for the four required fields
   * rests on Builder.build, its only caller.
   */
  private AutoValue_IndicatorTemplate(
      @Nullable String id,
      String title,
      @Nullable String description,
      String type,
      @Nullable List<String> success,
      @Nullable List<String> danger,
      String indicator,
      String defaultIndicator) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.type = type;
    this.success = success;
    this.danger = danger;
    this.indicator = indicator;
    this.defaultIndicator = defaultIndicator;
  }

  /**
   * Written as "id" only when non-null, so a template without an id serializes with no id key at
   * all.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("id")
  @Nullable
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

  @JsonProperty("description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  /**
   * Returns the stored list reference itself, as danger does, and the builder keeps lists exactly
   * as they were passed.
   */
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
   * Serialized under the snake_case key default_indicator rather than the camelCase Java name, and
   * IndicatorTemplate.Builder reads the same key.
   */
  @JsonProperty("default_indicator")
  @Override
  public String defaultIndicator() {
    return defaultIndicator;
  }

  @Override
  public String toString() {
    return "IndicatorTemplate{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "type=" + type + ", "
        + "success=" + success + ", "
        + "danger=" + danger + ", "
        + "indicator=" + indicator + ", "
        + "defaultIndicator=" + defaultIndicator
        + "}";
  }

  /**
   * Accepts any IndicatorTemplate and compares it through its accessors, so two instances holding
   * the same values are equal whatever their concrete class. Nullable fields match when both are
   * null. Required fields are dereferenced directly because the builder guarantees they are set.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof IndicatorTemplate) {
      IndicatorTemplate that = (IndicatorTemplate) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.type.equals(that.type())
          && (this.success == null ? that.success() == null : this.success.equals(that.success()))
          && (this.danger == null ? that.danger() == null : this.danger.equals(that.danger()))
          && this.indicator.equals(that.indicator())
          && this.defaultIndicator.equals(that.defaultIndicator());
    }
    return false;
  }

  /**
   * Folds the fields in declaration order: multiply the running value by 1000003, then XOR in the
   * field's hash, using 0 for a null field. With id null, the first two steps leave 1000003,
   * because XOR with 0 changes nothing; later multiplications wrap in int arithmetic. Templates
   * that are equal under equals always get equal hashes.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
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

  /**
   * Mutable builder whose setters return this for chaining; a setter may be called again, and the
   * last value wins.
   */
  static final class Builder extends IndicatorTemplate.Builder {
    private String id;
    private String title;
    private String description;
    private String type;
    private List<String> success;
    private List<String> danger;
    private String indicator;
    private String defaultIndicator;
    Builder() {
    }
    @Override
    public IndicatorTemplate.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder title(String title) {
      // A null title, such as an explicit JSON null, fails here at once instead of being reported
      // later by build.
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder success(List<String> success) {
      this.success = success;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder danger(List<String> danger) {
      this.danger = danger;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder indicator(String indicator) {
      if (indicator == null) {
        throw new NullPointerException("Null indicator");
      }
      this.indicator = indicator;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder defaultIndicator(String defaultIndicator) {
      if (defaultIndicator == null) {
        throw new NullPointerException("Null defaultIndicator");
      }
      this.defaultIndicator = defaultIndicator;
      return this;
    }
    @Override
    public IndicatorTemplate build() {
      // Collects every missing required field before throwing, so a builder given only type and
      // indicator fails with "Missing required properties: title defaultIndicator".
      if (this.title == null
          || this.type == null
          || this.indicator == null
          || this.defaultIndicator == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.indicator == null) {
          missing.append(" indicator");
        }
        if (this.defaultIndicator == null) {
          missing.append(" defaultIndicator");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_IndicatorTemplate(
          this.id,
          this.title,
          this.description,
          this.type,
          this.success,
          this.danger,
          this.indicator,
          this.defaultIndicator);
    }
  }

}
