/*
 * Implements AdContentPackEntity as an immutable value of eleven required properties, filled in
 * only through the nested Builder. Each Builder setter throws NullPointerException on null, and
 * build throws IllegalStateException listing every property still unset, so a constructed instance
 * never holds a null field. For that reason equals, hashCode and toString read the fields without
 * guards, and all three cover all eleven properties in declaration order. The accessors carry the
 * JSON names of the abstract type, so serialization and Jackson's builder-based reading use the
 * same keys.
 */
package org.zennoren.plugins.securityapp.anomaly.contentpack;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import org.graylog2.contentpacks.model.entities.references.ValueReference;

final class AutoValue_AdContentPackEntity extends AdContentPackEntity {

  /**
   * Every field is final and is set once in the constructor; none is null once built.
   */
  private final ValueReference name;

  private final ValueReference title;

  private final ValueReference description;

  private final ValueReference timeField;

  /**
   * The list reference is stored as handed to the builder, with no copy, so later changes to that
   * list show through this instance and its hash.
   */
  private final List<ValueReference> indices;

  private final List<ValueReference> categoricalFields;

  /**
   * Compared element by element in equals; AdFeatureFieldEntity has no equals of its own, so two
   * packs with separate but matching feature objects are unequal.
   */
  private final List<AdFeatureFieldEntity> featureFields;

  private final ValueReference detectorIntervalMinutes;

  private final ValueReference windowDelayMinutes;

  private final ValueReference shingleSize;

  private final ValueReference scope;

  /**
   * Private and called only from Builder.build, which has already rejected nulls.
   */
  private AutoValue_AdContentPackEntity(
      ValueReference name,
      ValueReference title,
      ValueReference description,
      ValueReference timeField,
      List<ValueReference> indices,
      List<ValueReference> categoricalFields,
      List<AdFeatureFieldEntity> featureFields,
      ValueReference detectorIntervalMinutes,
      ValueReference windowDelayMinutes,
      ValueReference shingleSize,
      ValueReference scope) {
    this.name = name;
    this.title = title;
    this.description = description;
    this.timeField = timeField;
    this.indices = indices;
    this.categoricalFields = categoricalFields;
    this.featureFields = featureFields;
    this.detectorIntervalMinutes = detectorIntervalMinutes;
    this.windowDelayMinutes = windowDelayMinutes;
    this.shingleSize = shingleSize;
    this.scope = scope;
  }

  /**
   * Accessors return the stored references directly; the lists are not wrapped as unmodifiable.
   */
  @JsonProperty("name")
  @Override
  public ValueReference name() {
    return name;
  }

  @JsonProperty("title")
  @Override
  public ValueReference title() {
    return title;
  }

  @JsonProperty("description")
  @Override
  public ValueReference description() {
    return description;
  }

  @JsonProperty("time_field")
  @Override
  public ValueReference timeField() {
    return timeField;
  }

  @JsonProperty("indices")
  @Override
  public List<ValueReference> indices() {
    return indices;
  }

  /**
   * Uses the JSON key "categorical_fields", matching the abstract type rather than
   * DetectorConfig's "category_field".
   */
  @JsonProperty("categorical_fields")
  @Override
  public List<ValueReference> categoricalFields() {
    return categoricalFields;
  }

  @JsonProperty("feature_fields")
  @Override
  public List<AdFeatureFieldEntity> featureFields() {
    return featureFields;
  }

  @JsonProperty("detector_interval_minutes")
  @Override
  public ValueReference detectorIntervalMinutes() {
    return detectorIntervalMinutes;
  }

  @JsonProperty("window_delay_minutes")
  @Override
  public ValueReference windowDelayMinutes() {
    return windowDelayMinutes;
  }

  @JsonProperty("shingle_size")
  @Override
  public ValueReference shingleSize() {
    return shingleSize;
  }

  @JsonProperty("scope")
  @Override
  public ValueReference scope() {
    return scope;
  }

  /**
   * Relies on the toString of each ValueReference and list; the result names the abstract type,
   * not this class.
   */
  @Override
  public String toString() {
    return "AdContentPackEntity{"
        + "name=" + name + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "timeField=" + timeField + ", "
        + "indices=" + indices + ", "
        + "categoricalFields=" + categoricalFields + ", "
        + "featureFields=" + featureFields + ", "
        + "detectorIntervalMinutes=" + detectorIntervalMinutes + ", "
        + "windowDelayMinutes=" + windowDelayMinutes + ", "
        + "shingleSize=" + shingleSize + ", "
        + "scope=" + scope
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AdContentPackEntity and reads the other side through its accessors, so equality
    // depends only on property values, not on the concrete class.
    if (o instanceof AdContentPackEntity) {
      AdContentPackEntity that = (AdContentPackEntity) o;
      // The && chain stops at the first differing property.
      return this.name.equals(that.name())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.timeField.equals(that.timeField())
          && this.indices.equals(that.indices())
          && this.categoricalFields.equals(that.categoricalFields())
          && this.featureFields.equals(that.featureFields())
          && this.detectorIntervalMinutes.equals(that.detectorIntervalMinutes())
          && this.windowDelayMinutes.equals(that.windowDelayMinutes())
          && this.shingleSize.equals(that.shingleSize())
          && this.scope.equals(that.scope());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each property multiplies by 1000003 and then XORs in its hash; for two
    // properties with hashes a and b this gives (1000003 ^ a) × 1000003 ^ b, with int overflow
    // wrapping. Objects that are equal under equals get equal hashes, because both methods use the
    // same eleven properties.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= timeField.hashCode();
    h$ *= 1000003;
    h$ ^= indices.hashCode();
    h$ *= 1000003;
    h$ ^= categoricalFields.hashCode();
    h$ *= 1000003;
    h$ ^= featureFields.hashCode();
    h$ *= 1000003;
    h$ ^= detectorIntervalMinutes.hashCode();
    h$ *= 1000003;
    h$ ^= windowDelayMinutes.hashCode();
    h$ *= 1000003;
    h$ ^= shingleSize.hashCode();
    h$ *= 1000003;
    h$ ^= scope.hashCode();
    return h$;
  }

  /**
   * Holds each property in a nullable field until it is set. A setter may be called again to
   * replace a value, and build can be called more than once, each call producing a new instance
   * that shares the same list references.
   */
  static final class Builder extends AdContentPackEntity.Builder {
    private ValueReference name;
    private ValueReference title;
    private ValueReference description;
    private ValueReference timeField;
    private List<ValueReference> indices;
    private List<ValueReference> categoricalFields;
    private List<AdFeatureFieldEntity> featureFields;
    private ValueReference detectorIntervalMinutes;
    private ValueReference windowDelayMinutes;
    private ValueReference shingleSize;
    private ValueReference scope;
    /**
     * Package-private; callers reach it through AdContentPackEntity.Builder.builder.
     */
    Builder() {
    }
    @Override
    public AdContentPackEntity.Builder name(ValueReference name) {
      // Rejecting null at the call points the failure at the caller that passed it rather than at
      // build.
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public AdContentPackEntity.Builder title(ValueReference title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public AdContentPackEntity.Builder description(ValueReference description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public AdContentPackEntity.Builder timeField(ValueReference timeField) {
      if (timeField == null) {
        throw new NullPointerException("Null timeField");
      }
      this.timeField = timeField;
      return this;
    }
    /**
     * Stores the caller's list itself; null elements inside it are not checked.
     */
    @Override
    public AdContentPackEntity.Builder indices(List<ValueReference> indices) {
      if (indices == null) {
        throw new NullPointerException("Null indices");
      }
      this.indices = indices;
      return this;
    }
    @Override
    public AdContentPackEntity.Builder categoricalFields(List<ValueReference> categoricalFields) {
      if (categoricalFields == null) {
        throw new NullPointerException("Null categoricalFields");
      }
      this.categoricalFields = categoricalFields;
      return this;
    }
    @Override
    public AdContentPackEntity.Builder featureFields(List<AdFeatureFieldEntity> featureFields) {
      if (featureFields == null) {
        throw new NullPointerException("Null featureFields");
      }
      this.featureFields = featureFields;
      return this;
    }
    @Override
    public AdContentPackEntity.Builder detectorIntervalMinutes(ValueReference detectorIntervalMinutes) {
      if (detectorIntervalMinutes == null) {
        throw new NullPointerException("Null detectorIntervalMinutes");
      }
      this.detectorIntervalMinutes = detectorIntervalMinutes;
      return this;
    }
    @Override
    public AdContentPackEntity.Builder windowDelayMinutes(ValueReference windowDelayMinutes) {
      if (windowDelayMinutes == null) {
        throw new NullPointerException("Null windowDelayMinutes");
      }
      this.windowDelayMinutes = windowDelayMinutes;
      return this;
    }
    @Override
    public AdContentPackEntity.Builder shingleSize(ValueReference shingleSize) {
      if (shingleSize == null) {
        throw new NullPointerException("Null shingleSize");
      }
      this.shingleSize = shingleSize;
      return this;
    }
    /**
     * Scope has no default in this builder, unlike DetectorConfig.builder, so a pack must always
     * supply it.
     */
    @Override
    public AdContentPackEntity.Builder scope(ValueReference scope) {
      if (scope == null) {
        throw new NullPointerException("Null scope");
      }
      this.scope = scope;
      return this;
    }
    @Override
    public AdContentPackEntity build() {
      // Checks all eleven properties at once, so that one exception reports every gap instead of
      // only the first.
      if (this.name == null
          || this.title == null
          || this.description == null
          || this.timeField == null
          || this.indices == null
          || this.categoricalFields == null
          || this.featureFields == null
          || this.detectorIntervalMinutes == null
          || this.windowDelayMinutes == null
          || this.shingleSize == null
          || this.scope == null) {
        // Names are appended in declaration order, each with a leading space.
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.description == null) {
          missing.append(" description");
        }
        if (this.timeField == null) {
          missing.append(" timeField");
        }
        if (this.indices == null) {
          missing.append(" indices");
        }
        if (this.categoricalFields == null) {
          missing.append(" categoricalFields");
        }
        if (this.featureFields == null) {
          missing.append(" featureFields");
        }
        if (this.detectorIntervalMinutes == null) {
          missing.append(" detectorIntervalMinutes");
        }
        if (this.windowDelayMinutes == null) {
          missing.append(" windowDelayMinutes");
        }
        if (this.shingleSize == null) {
          missing.append(" shingleSize");
        }
        if (this.scope == null) {
          missing.append(" scope");
        }
        // Example: a builder given everything except description and scope throws "Missing
        // required properties: description scope".
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passes values in the constructor's parameter order; swapping two arguments of the same
      // type here would compile but mix up the properties.
      return new AutoValue_AdContentPackEntity(
          this.name,
          this.title,
          this.description,
          this.timeField,
          this.indices,
          this.categoricalFields,
          this.featureFields,
          this.detectorIntervalMinutes,
          this.windowDelayMinutes,
          this.shingleSize,
          this.scope);
    }
  }

}
