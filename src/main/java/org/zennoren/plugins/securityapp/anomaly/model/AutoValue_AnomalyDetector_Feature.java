/*
 * Implements the Feature value: a non-null name, an enabled flag and a non-null Aggregation. The
 * Builder checks the two object fields for null as they are set, and tracks with a bit whether the
 * primitive flag was given, because a boolean has no null. build() fails with a list of every
 * missing property; equals and hashCode cover all three fields.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_AnomalyDetector_Feature extends AnomalyDetector.Feature {

  private final String featureName;

  private final boolean enabled;

  private final AnomalyDetector.Aggregation aggregation;

  private AutoValue_AnomalyDetector_Feature(
      String featureName,
      boolean enabled,
      AnomalyDetector.Aggregation aggregation) {
    this.featureName = featureName;
    this.enabled = enabled;
    this.aggregation = aggregation;
  }

  @JsonProperty("feature_name")
  @Override
  public String featureName() {
    return featureName;
  }

  @JsonProperty("feature_enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @JsonProperty("aggregation_query")
  @Override
  public AnomalyDetector.Aggregation aggregation() {
    return aggregation;
  }

  @Override
  public String toString() {
    return "Feature{"
        + "featureName=" + featureName + ", "
        + "enabled=" + enabled + ", "
        + "aggregation=" + aggregation
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnomalyDetector.Feature) {
      AnomalyDetector.Feature that = (AnomalyDetector.Feature) o;
      // The boolean is compared with == and the Aggregation through its own equals, which compares
      // name, method and field.
      return this.featureName.equals(that.featureName())
          && this.enabled == that.enabled()
          && this.aggregation.equals(that.aggregation());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= featureName.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h$ ^= enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= aggregation.hashCode();
    return h$;
  }

  static final class Builder extends AnomalyDetector.Feature.Builder {
    private String featureName;
    private boolean enabled;
    private AnomalyDetector.Aggregation aggregation;
    /**
     * Bit 1 records that enabled(...) was called, since false is both the default and a valid
     * value.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public AnomalyDetector.Feature.Builder featureName(String featureName) {
      if (featureName == null) {
        throw new NullPointerException("Null featureName");
      }
      this.featureName = featureName;
      return this;
    }
    @Override
    public AnomalyDetector.Feature.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      // Sets the bit even when the value is false, so enabled(false) counts as given.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public AnomalyDetector.Feature.Builder aggregation(AnomalyDetector.Aggregation aggregation) {
      if (aggregation == null) {
        throw new NullPointerException("Null aggregation");
      }
      this.aggregation = aggregation;
      return this;
    }
    @Override
    public AnomalyDetector.Feature build() {
      // With featureName and aggregation set but enabled never called, set$0 is 0 and the message
      // is "Missing required properties: enabled".
      if (set$0 != 1
          || this.featureName == null
          || this.aggregation == null) {
        StringBuilder missing = new StringBuilder();
        if (this.featureName == null) {
          missing.append(" featureName");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" enabled");
        }
        if (this.aggregation == null) {
          missing.append(" aggregation");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnomalyDetector_Feature(
          this.featureName,
          this.enabled,
          this.aggregation);
    }
  }

}
