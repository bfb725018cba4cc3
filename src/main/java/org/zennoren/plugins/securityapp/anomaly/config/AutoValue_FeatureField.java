/*
 * Holds one feature's name, field and operation as an immutable value that is made only through
 * the nested Builder, whose setters reject null and whose build refuses to run until all three are
 * set. Because the only constructor is private and is called from build alone, the fields are
 * never null, so equals, hashCode and toString read them without guards. Equality and hash cover
 * the three strings in declaration order, and the JSON names on the accessors match those of
 * FeatureField.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_FeatureField extends FeatureField {

  private final String featureName;

  private final String fieldName;

  private final String operation;

  private AutoValue_FeatureField(
      String featureName,
      String fieldName,
      String operation) {
    this.featureName = featureName;
    this.fieldName = fieldName;
    this.operation = operation;
  }

  @JsonProperty("feature_name")
  @Override
  public String featureName() {
    return featureName;
  }

  @JsonProperty("field_name")
  @Override
  public String fieldName() {
    return fieldName;
  }

  @JsonProperty("operation")
  @Override
  public String operation() {
    return operation;
  }

  @Override
  public String toString() {
    return "FeatureField{"
        + "featureName=" + featureName + ", "
        + "fieldName=" + fieldName + ", "
        + "operation=" + operation
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any FeatureField with the same three strings counts as equal, since the other side is read
    // through its accessors rather than its fields.
    if (o instanceof FeatureField) {
      FeatureField that = (FeatureField) o;
      return this.featureName.equals(that.featureName())
          && this.fieldName.equals(that.fieldName())
          && this.operation.equals(that.operation());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Seeds with 1, then for each field multiplies by 1000003 and XORs in that field's hash,
    // giving ((1 × 1000003 ^ a) × 1000003 ^ b) × 1000003 ^ c for hashes a, b, c; int overflow
    // wraps silently, and swapping two fields' values changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= featureName.hashCode();
    h$ *= 1000003;
    h$ ^= fieldName.hashCode();
    h$ *= 1000003;
    h$ ^= operation.hashCode();
    return h$;
  }

  static final class Builder extends FeatureField.Builder {
    private String featureName;
    private String fieldName;
    private String operation;
    Builder() {
    }
    @Override
    public FeatureField.Builder featureName(String featureName) {
      if (featureName == null) {
        throw new NullPointerException("Null featureName");
      }
      this.featureName = featureName;
      return this;
    }
    @Override
    public FeatureField.Builder fieldName(String fieldName) {
      if (fieldName == null) {
        throw new NullPointerException("Null fieldName");
      }
      this.fieldName = fieldName;
      return this;
    }
    @Override
    public FeatureField.Builder operation(String operation) {
      if (operation == null) {
        throw new NullPointerException("Null operation");
      }
      this.operation = operation;
      return this;
    }
    @Override
    public FeatureField build() {
      // Example: with only featureName set, the message reads "Missing required properties:
      // fieldName operation", with a space before each missing name.
      if (this.featureName == null
          || this.fieldName == null
          || this.operation == null) {
        StringBuilder missing = new StringBuilder();
        if (this.featureName == null) {
          missing.append(" featureName");
        }
        if (this.fieldName == null) {
          missing.append(" fieldName");
        }
        if (this.operation == null) {
          missing.append(" operation");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FeatureField(
          this.featureName,
          this.fieldName,
          this.operation);
    }
  }

}
