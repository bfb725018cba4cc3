/*
 * Holds one field condition of a Sigma detection: a required field name, an optional list of
 * modifiers, and the required raw JSON values. The builder rejects a null field or values as soon
 * as it is set, and refuses to build while either one is unset. Every instance therefore has both,
 * and only modifiers may be null.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_SearchIdentifier extends SearchIdentifier {

  private final String field;

  @Nullable
  private final List<String> modifiers;

  /**
   * Kept as a JsonNode, so a single value, a list or an object are all held as given.
   */
  private final JsonNode values;

  private AutoValue_SearchIdentifier(
      String field,
      @Nullable List<String> modifiers,
      JsonNode values) {
    this.field = field;
    this.modifiers = modifiers;
    this.values = values;
  }

  @JsonProperty("field")
  @Override
  public String field() {
    return field;
  }

  @JsonProperty("modifiers")
  @Nullable
  @Override
  public List<String> modifiers() {
    return modifiers;
  }

  @JsonProperty("values")
  @Override
  public JsonNode values() {
    return values;
  }

  @Override
  public String toString() {
    return "SearchIdentifier{"
        + "field=" + field + ", "
        + "modifiers=" + modifiers + ", "
        + "values=" + values
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SearchIdentifier) {
      SearchIdentifier that = (SearchIdentifier) o;
      // field and values are compared directly because they are never null, and JsonNode equality
      // compares the node contents. modifiers may be null on both sides.
      return this.field.equals(that.field())
          && (this.modifiers == null ? that.modifiers() == null : this.modifiers.equals(that.modifiers()))
          && this.values.equals(that.values());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= field.hashCode();
    h$ *= 1000003;
    // A null modifiers list contributes 0 to the hash.
    h$ ^= (modifiers == null) ? 0 : modifiers.hashCode();
    h$ *= 1000003;
    h$ ^= values.hashCode();
    return h$;
  }

  static final class Builder extends SearchIdentifier.Builder {
    private String field;
    private List<String> modifiers;
    private JsonNode values;
    Builder() {
    }
    @Override
    public SearchIdentifier.Builder field(String field) {
      if (field == null) {
        throw new NullPointerException("Null field");
      }
      this.field = field;
      return this;
    }
    @Override
    public SearchIdentifier.Builder modifiers(List<String> modifiers) {
      // There is no null check here: modifiers is optional, and a null stays null in the built
      // instance.
      this.modifiers = modifiers;
      return this;
    }
    @Override
    public SearchIdentifier.Builder values(JsonNode values) {
      if (values == null) {
        throw new NullPointerException("Null values");
      }
      this.values = values;
      return this;
    }
    @Override
    public SearchIdentifier build() {
      // Example: a builder given only modifiers fails with "Missing required properties: field
      // values".
      if (this.field == null
          || this.values == null) {
        StringBuilder missing = new StringBuilder();
        if (this.field == null) {
          missing.append(" field");
        }
        if (this.values == null) {
          missing.append(" values");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SearchIdentifier(
          this.field,
          this.modifiers,
          this.values);
    }
  }

}
