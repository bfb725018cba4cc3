/*
 * Implements the Aggregation value as three non-null strings. The Builder collects them, rejecting
 * null on each setter, and build() reports every missing one at once. equals and hashCode cover
 * all three fields, so two aggregations with the same name, method and field are interchangeable,
 * for example in a set.
 */
package org.zennoren.plugins.securityapp.anomaly.model;


final class AutoValue_AnomalyDetector_Aggregation extends AnomalyDetector.Aggregation {

  private final String name;

  private final String method;

  private final String field;

  /**
   * Private, so the Builder is the only way in; the fields are never null because its setters and
   * build() reject null.
   */
  private AutoValue_AnomalyDetector_Aggregation(
      String name,
      String method,
      String field) {
    this.name = name;
    this.method = method;
    this.field = field;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String method() {
    return method;
  }

  @Override
  public String field() {
    return field;
  }

  @Override
  public String toString() {
    return "Aggregation{"
        + "name=" + name + ", "
        + "method=" + method + ", "
        + "field=" + field
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the other object's accessors, so it matches any Aggregation implementation,
    // not just this class.
    if (o instanceof AnomalyDetector.Aggregation) {
      AnomalyDetector.Aggregation that = (AnomalyDetector.Aggregation) o;
      return this.name.equals(that.name())
          && this.method.equals(that.method())
          && this.field.equals(that.field());
    }
    return false;
  }

  /**
   * Multiplies by 1000003 before each XOR so that fields with the same hash in different positions
   * give different results; it starts at 1 and gives 1000003 ^ name.hashCode() after the first
   * field.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= method.hashCode();
    h$ *= 1000003;
    h$ ^= field.hashCode();
    return h$;
  }

  static final class Builder extends AnomalyDetector.Aggregation.Builder {
    private String name;
    private String method;
    private String field;
    Builder() {
    }
    @Override
    public AnomalyDetector.Aggregation.Builder name(String name) {
      // Fails at once on null, so a bad value is caught where it is set and not later at build().
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public AnomalyDetector.Aggregation.Builder method(String method) {
      if (method == null) {
        throw new NullPointerException("Null method");
      }
      this.method = method;
      return this;
    }
    @Override
    public AnomalyDetector.Aggregation.Builder field(String field) {
      if (field == null) {
        throw new NullPointerException("Null field");
      }
      this.field = field;
      return this;
    }
    @Override
    public AnomalyDetector.Aggregation build() {
      // Names every missing property in order; with only name set, the message is "Missing
      // required properties: method field".
      if (this.name == null
          || this.method == null
          || this.field == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.method == null) {
          missing.append(" method");
        }
        if (this.field == null) {
          missing.append(" field");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnomalyDetector_Aggregation(
          this.name,
          this.method,
          this.field);
    }
  }

}
