/*
 * Holds one detector configuration as an immutable value: the definition fields (name, title,
 * indices, feature fields and the integer settings), plus scope, the enabled and created flags,
 * and the OpenSearch id, status and error message. Each accessor carries the snake_case JSON name
 * it is written and read under, and equals and hashCode cover all seventeen fields. New values
 * come only from the nested Builder, whose build checks that every required field was given.
 * toBuilder copies an existing value so that one field, such as the status, can change without
 * restating the rest.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * Final, and its constructor is private, so only the Builder creates instances and none can change
 * after build.
 */
final class AutoValue_DetectorConfig extends DetectorConfig {

  @Nullable
  private final String id;

  private final String name;

  private final String title;

  @Nullable
  private final String description;

  private final String timeField;

  /**
   * Stored exactly as the builder passed them, without a copy, so these lists are only as
   * unchangeable as the ones the caller gave.
   */
  private final List<String> indices;

  private final List<String> categoryField;

  private final List<FeatureField> featureFields;

  /**
   * The int and boolean fields cannot be null, so the builder records whether each was given with
   * a bit in set$0.
   */
  private final int detectorIntervalMinutes;

  private final int windowDelayMinutes;

  private final int shingleSize;

  private final String scope;

  private final boolean enabled;

  private final boolean wasCreated;

  @Nullable
  private final String openSearchId;

  @Nullable
  private final String currentStatus;

  @Nullable
  private final String errorMessage;

  /**
   * Does no checks of its own: build validates first, so every instance has all required fields
   * non-null.
   */
  private AutoValue_DetectorConfig(
      @Nullable String id,
      String name,
      String title,
      @Nullable String description,
      String timeField,
      List<String> indices,
      List<String> categoryField,
      List<FeatureField> featureFields,
      int detectorIntervalMinutes,
      int windowDelayMinutes,
      int shingleSize,
      String scope,
      boolean enabled,
      boolean wasCreated,
      @Nullable String openSearchId,
      @Nullable String currentStatus,
      @Nullable String errorMessage) {
    this.id = id;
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
    this.scope = scope;
    this.enabled = enabled;
    this.wasCreated = wasCreated;
    this.openSearchId = openSearchId;
    this.currentStatus = currentStatus;
    this.errorMessage = errorMessage;
  }

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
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

  @JsonProperty("scope")
  @Override
  public String scope() {
    return scope;
  }

  /**
   * The status sync checks only configs where this is true and openSearchId is set.
   */
  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @JsonProperty("was_created")
  @Override
  public boolean wasCreated() {
    return wasCreated;
  }

  @JsonProperty("opensearch_id")
  @Nullable
  @Override
  public String openSearchId() {
    return openSearchId;
  }

  @JsonProperty("current_status")
  @Nullable
  @Override
  public String currentStatus() {
    // The status sync writes an AnomalyDetectorStatus name here and compares it as a plain string,
    // so a null value always counts as changed.
    return currentStatus;
  }

  @JsonProperty("error_message")
  @Nullable
  @Override
  public String errorMessage() {
    return errorMessage;
  }

  @Override
  public String toString() {
    // Every field appears in declaration order, and null fields print as null.
    return "DetectorConfig{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "timeField=" + timeField + ", "
        + "indices=" + indices + ", "
        + "categoryField=" + categoryField + ", "
        + "featureFields=" + featureFields + ", "
        + "detectorIntervalMinutes=" + detectorIntervalMinutes + ", "
        + "windowDelayMinutes=" + windowDelayMinutes + ", "
        + "shingleSize=" + shingleSize + ", "
        + "scope=" + scope + ", "
        + "enabled=" + enabled + ", "
        + "wasCreated=" + wasCreated + ", "
        + "openSearchId=" + openSearchId + ", "
        + "currentStatus=" + currentStatus + ", "
        + "errorMessage=" + errorMessage
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any DetectorConfig and reads the other side through its accessors. Required fields
    // use equals directly, since build makes them non-null, the @Nullable ones compare
    // null-safely, and ints and booleans use ==.
    if (o instanceof DetectorConfig) {
      DetectorConfig that = (DetectorConfig) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.name.equals(that.name())
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.timeField.equals(that.timeField())
          && this.indices.equals(that.indices())
          && this.categoryField.equals(that.categoryField())
          && this.featureFields.equals(that.featureFields())
          && this.detectorIntervalMinutes == that.detectorIntervalMinutes()
          && this.windowDelayMinutes == that.windowDelayMinutes()
          && this.shingleSize == that.shingleSize()
          && this.scope.equals(that.scope())
          && this.enabled == that.enabled()
          && this.wasCreated == that.wasCreated()
          && (this.openSearchId == null ? that.openSearchId() == null : this.openSearchId.equals(that.openSearchId()))
          && (this.currentStatus == null ? that.currentStatus() == null : this.currentStatus.equals(that.currentStatus()))
          && (this.errorMessage == null ? that.errorMessage() == null : this.errorMessage.equals(that.errorMessage()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in order, multiplies by 1000003 and XORs in that field's
    // hash, letting int overflow wrap. With a null id the first step gives 1 * 1000003 ^ 0 =
    // 1000003, which the name step then multiplies again.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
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
    // An int field is its own hash, e.g. detectorIntervalMinutes 10 XORs in 10.
    h$ ^= detectorIntervalMinutes;
    h$ *= 1000003;
    h$ ^= windowDelayMinutes;
    h$ *= 1000003;
    h$ ^= shingleSize;
    h$ *= 1000003;
    h$ ^= scope.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the hashes Boolean.hashCode gives for true and false, so configs that are
    // equal also hash the same.
    h$ ^= enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= wasCreated ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (openSearchId == null) ? 0 : openSearchId.hashCode();
    h$ *= 1000003;
    h$ ^= (currentStatus == null) ? 0 : currentStatus.hashCode();
    h$ *= 1000003;
    h$ ^= (errorMessage == null) ? 0 : errorMessage.hashCode();
    return h$;
  }

  @Override
  public DetectorConfig.Builder toBuilder() {
    // The new builder starts with all seventeen fields of this value and every bit set, so build
    // succeeds unchanged; e.g. toBuilder().currentStatus(RUNNING's name).build() changes only the
    // status.
    return new Builder(this);
  }

  /**
   * Collects fields through chained setters; an object field counts as given once it is non-null,
   * and each of the five primitives once its set$0 bit is on.
   */
  static final class Builder extends DetectorConfig.Builder {
    private String id;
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
    private String scope;
    private boolean enabled;
    private boolean wasCreated;
    private String openSearchId;
    private String currentStatus;
    private String errorMessage;
    /**
     * Bit 1 is detectorIntervalMinutes, 2 windowDelayMinutes, 4 shingleSize, 8 enabled and 0x10
     * wasCreated; all five together give 0x1f (31).
     */
    private byte set$0;
    /**
     * Starts with every field null, 0 or false and set$0 at 0, so build fails until all required
     * fields are given.
     */
    Builder() {
    }
    private Builder(DetectorConfig source) {
      this.id = source.id();
      this.name = source.name();
      this.title = source.title();
      this.description = source.description();
      this.timeField = source.timeField();
      this.indices = source.indices();
      this.categoryField = source.categoryField();
      this.featureFields = source.featureFields();
      this.detectorIntervalMinutes = source.detectorIntervalMinutes();
      this.windowDelayMinutes = source.windowDelayMinutes();
      this.shingleSize = source.shingleSize();
      this.scope = source.scope();
      this.enabled = source.enabled();
      this.wasCreated = source.wasCreated();
      this.openSearchId = source.openSearchId();
      this.currentStatus = source.currentStatus();
      this.errorMessage = source.errorMessage();
      // All five primitives came from the source, so their bits are set together: 1+2+4+8+0x10 =
      // 0x1f.
      set$0 = (byte) 0x1f;
    }
    /**
     * The nullable fields (id, description, openSearchId, currentStatus, errorMessage) take null
     * without a check and build never requires them; calling a setter again overwrites the earlier
     * value.
     */
    @Override
    public DetectorConfig.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public DetectorConfig.Builder name(String name) {
      // Required object fields reject null here at once, so the error points at the call that
      // passed it rather than at build.
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public DetectorConfig.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public DetectorConfig.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public DetectorConfig.Builder timeField(String timeField) {
      if (timeField == null) {
        throw new NullPointerException("Null timeField");
      }
      this.timeField = timeField;
      return this;
    }
    @Override
    public DetectorConfig.Builder indices(List<String> indices) {
      if (indices == null) {
        throw new NullPointerException("Null indices");
      }
      this.indices = indices;
      return this;
    }
    @Override
    public DetectorConfig.Builder categoryField(List<String> categoryField) {
      if (categoryField == null) {
        throw new NullPointerException("Null categoryField");
      }
      this.categoryField = categoryField;
      return this;
    }
    @Override
    public DetectorConfig.Builder featureFields(List<FeatureField> featureFields) {
      if (featureFields == null) {
        throw new NullPointerException("Null featureFields");
      }
      this.featureFields = featureFields;
      return this;
    }
    @Override
    public DetectorConfig.Builder detectorIntervalMinutes(int detectorIntervalMinutes) {
      this.detectorIntervalMinutes = detectorIntervalMinutes;
      // The bit, not the value, shows that the field was given, since 0 is both the default and a
      // value a caller may pass.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public DetectorConfig.Builder windowDelayMinutes(int windowDelayMinutes) {
      this.windowDelayMinutes = windowDelayMinutes;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public DetectorConfig.Builder shingleSize(int shingleSize) {
      this.shingleSize = shingleSize;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    public DetectorConfig.Builder scope(String scope) {
      if (scope == null) {
        throw new NullPointerException("Null scope");
      }
      this.scope = scope;
      return this;
    }
    @Override
    public DetectorConfig.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    public DetectorConfig.Builder wasCreated(boolean wasCreated) {
      this.wasCreated = wasCreated;
      set$0 |= (byte) 0x10;
      return this;
    }
    @Override
    public DetectorConfig.Builder openSearchId(String openSearchId) {
      this.openSearchId = openSearchId;
      return this;
    }
    @Override
    public DetectorConfig.Builder currentStatus(String currentStatus) {
      this.currentStatus = currentStatus;
      return this;
    }
    @Override
    public DetectorConfig.Builder errorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
      return this;
    }
    @Override
    public DetectorConfig build() {
      // Quick check first; the slower list of missing fields below is built only when something is
      // absent.
      if (set$0 != 0x1f
          || this.name == null
          || this.title == null
          || this.timeField == null
          || this.indices == null
          || this.categoryField == null
          || this.featureFields == null
          || this.scope == null) {
        // Each missing field adds a space and its name, in declaration order.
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
        // A clear bit means the setter was never called, whatever the field's value is.
        if ((set$0 & 1) == 0) {
          missing.append(" detectorIntervalMinutes");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" windowDelayMinutes");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" shingleSize");
        }
        if (this.scope == null) {
          missing.append(" scope");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" enabled");
        }
        if ((set$0 & 0x10) == 0) {
          missing.append(" wasCreated");
        }
        // e.g. a builder given everything but shingleSize has set$0 = 1+2+8+0x10 = 27 and throws
        // Missing required properties: shingleSize.
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Arguments are passed by position in the private constructor's parameter order; several
      // share a type, so a swap would still compile.
      return new AutoValue_DetectorConfig(
          this.id,
          this.name,
          this.title,
          this.description,
          this.timeField,
          this.indices,
          this.categoryField,
          this.featureFields,
          this.detectorIntervalMinutes,
          this.windowDelayMinutes,
          this.shingleSize,
          this.scope,
          this.enabled,
          this.wasCreated,
          this.openSearchId,
          this.currentStatus,
          this.errorMessage);
    }
  }

}
