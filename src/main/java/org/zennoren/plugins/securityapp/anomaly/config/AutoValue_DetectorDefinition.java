/*
 * Holds a detector definition as an immutable value: name, title, optional description, time
 * field, indices, category field, feature fields and three integer settings. These ten fields
 * appear under the same JSON names in DetectorConfig, which adds id, scope, flags and OpenSearch
 * state. Values come only from the nested Builder, whose build checks that every required field
 * was given, and equals and hashCode cover all ten fields. There is no toBuilder here, so a
 * changed value needs a fresh builder.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

/**
 * Final, and its constructor is private, so only Builder.build creates instances.
 */
final class AutoValue_DetectorDefinition extends DetectorDefinition {

  private final String name;

  private final String title;

  /**
   * description is the only field that may be null; equals treats two nulls as equal and hashCode
   * hashes null as 0.
   */
  @Nullable
  private final String description;

  private final String timeField;

  /**
   * The lists are kept as the builder passed them, without a copy.
   */
  private final List<String> indices;

  private final List<String> categoryField;

  private final List<FeatureField> featureFields;

  /**
   * The ints cannot be null, so the builder records whether each was given with a bit of set$0.
   */
  private final int detectorIntervalMinutes;

  private final int windowDelayMinutes;

  private final int shingleSize;

  private AutoValue_DetectorDefinition(
      String name,
      String title,
      @Nullable String description,
      String timeField,
      List<String> indices,
      List<String> categoryField,
      List<FeatureField> featureFields,
      int detectorIntervalMinutes,
      int windowDelayMinutes,
      int shingleSize) {
    this.name = name;
    this.title = title;
    this.description = description;
    this.timeField = timeField;
    this.indices = indices;
    this.categoryField = categoryField;
    this.featureFields = featureFields;
    this.detectorIntervalMinutes = detectorIntervalMinutes;
    this.windowDelayMinutes = windowDelayMinutes;
    this.shingleSize = shingleSize;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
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

  @JsonProperty("time_field")
  @Override
  public String timeField() {
    return timeField;
  }

  @JsonProperty("indices")
  @Override
  public List<String> indices() {
    return indices;
  }

  @JsonProperty("category_field")
  @Override
  public List<String> categoryField() {
    return categoryField;
  }

  @JsonProperty("feature_fields")
  @Override
  public List<FeatureField> featureFields() {
    return featureFields;
  }

  @JsonProperty("detector_interval_minutes")
  @Override
  public int detectorIntervalMinutes() {
    return detectorIntervalMinutes;
  }

  @JsonProperty("window_delay_minutes")
  @Override
  public int windowDelayMinutes() {
    return windowDelayMinutes;
  }

  @JsonProperty("shingle_size")
  @Override
  public int shingleSize() {
    return shingleSize;
  }

  @Override
  public String toString() {
    // Every field is printed in declaration order, and nulls print as null.
    return "DetectorDefinition{"
        + "name=" + name + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "timeField=" + timeField + ", "
        + "indices=" + indices + ", "
        + "categoryField=" + categoryField + ", "
        + "featureFields=" + featureFields + ", "
        + "detectorIntervalMinutes=" + detectorIntervalMinutes + ", "
        + "windowDelayMinutes=" + windowDelayMinutes + ", "
        + "shingleSize=" + shingleSize
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any DetectorDefinition can compare equal, read through its accessors; only description needs
    // a null-safe check, since build makes the other object fields non-null.
    if (o instanceof DetectorDefinition) {
      DetectorDefinition that = (DetectorDefinition) o;
      return this.name.equals(that.name())
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.timeField.equals(that.timeField())
          && this.indices.equals(that.indices())
          && this.categoryField.equals(that.categoryField())
          && this.featureFields.equals(that.featureFields())
          && this.detectorIntervalMinutes == that.detectorIntervalMinutes()
          && this.windowDelayMinutes == that.windowDelayMinutes()
          && this.shingleSize == that.shingleSize();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003, then XORs in each field's hash, ten times in all, letting int
    // overflow wrap; a null description adds 0. The first step gives 1 * 1000003 ^
    // name.hashCode().
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= timeField.hashCode();
    h$ *= 1000003;
    h$ ^= indices.hashCode();
    h$ *= 1000003;
    h$ ^= categoryField.hashCode();
    h$ *= 1000003;
    h$ ^= featureFields.hashCode();
    h$ *= 1000003;
    // An int contributes its own value, e.g. shingleSize 8 XORs in 8.
    h$ ^= detectorIntervalMinutes;
    h$ *= 1000003;
    h$ ^= windowDelayMinutes;
    h$ *= 1000003;
    h$ ^= shingleSize;
    return h$;
  }

  /**
   * Collects fields through chained setters; a later call to the same setter overwrites an earlier
   * one.
   */
  static final class Builder extends DetectorDefinition.Builder {
    private String name;
    private String title;
    private String description;
    private String timeField;
    private List<String> indices;
    private List<String> categoryField;
    private List<FeatureField> featureFields;
    private int detectorIntervalMinutes;
    private int windowDelayMinutes;
    private int shingleSize;
    /**
     * Bit 1 is detectorIntervalMinutes, 2 windowDelayMinutes and 4 shingleSize; all three together
     * give 7.
     */
    private byte set$0;
    /**
     * Starts empty with set$0 at 0, so build fails until every required field is given.
     */
    Builder() {
    }
    @Override
    public DetectorDefinition.Builder name(String name) {
      // Required object fields reject null at once, naming the field in the exception.
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public DetectorDefinition.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    /**
     * description accepts null, and build never requires it.
     */
    @Override
    public DetectorDefinition.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public DetectorDefinition.Builder timeField(String timeField) {
      if (timeField == null) {
        throw new NullPointerException("Null timeField");
      }
      this.timeField = timeField;
      return this;
    }
    @Override
    public DetectorDefinition.Builder indices(List<String> indices) {
      if (indices == null) {
        throw new NullPointerException("Null indices");
      }
      this.indices = indices;
      return this;
    }
    @Override
    public DetectorDefinition.Builder categoryField(List<String> categoryField) {
      if (categoryField == null) {
        throw new NullPointerException("Null categoryField");
      }
      this.categoryField = categoryField;
      return this;
    }
    @Override
    public DetectorDefinition.Builder featureFields(List<FeatureField> featureFields) {
      if (featureFields == null) {
        throw new NullPointerException("Null featureFields");
      }
      this.featureFields = featureFields;
      return this;
    }
    @Override
    public DetectorDefinition.Builder detectorIntervalMinutes(int detectorIntervalMinutes) {
      this.detectorIntervalMinutes = detectorIntervalMinutes;
      // The bit records that the setter ran, since 0 is both the default and a valid argument.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public DetectorDefinition.Builder windowDelayMinutes(int windowDelayMinutes) {
      this.windowDelayMinutes = windowDelayMinutes;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public DetectorDefinition.Builder shingleSize(int shingleSize) {
      this.shingleSize = shingleSize;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    public DetectorDefinition build() {
      // Quick path for a complete builder, with all three bits on and every required object
      // present; only otherwise is the missing list built.
      if (set$0 != 7
          || this.name == null
          || this.title == null
          || this.timeField == null
          || this.indices == null
          || this.categoryField == null
          || this.featureFields == null) {
        // Each absent field appends a space and its name, in declaration order. E.g. a builder
        // that set every object field but, of the ints, only detectorIntervalMinutes and
        // shingleSize has set$0 = 5 and throws Missing required properties: windowDelayMinutes.
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.timeField == null) {
          missing.append(" timeField");
        }
        if (this.indices == null) {
          missing.append(" indices");
        }
        if (this.categoryField == null) {
          missing.append(" categoryField");
        }
        if (this.featureFields == null) {
          missing.append(" featureFields");
        }
        // A clear bit means the setter never ran, whatever int is stored.
        if ((set$0 & 1) == 0) {
          missing.append(" detectorIntervalMinutes");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" windowDelayMinutes");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" shingleSize");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Arguments go by position, in the private constructor's parameter order.
      return new AutoValue_DetectorDefinition(
          this.name,
          this.title,
          this.description,
          this.timeField,
          this.indices,
          this.categoryField,
          this.featureFields,
          this.detectorIntervalMinutes,
          this.windowDelayMinutes,
          this.shingleSize);
    }
  }

}
