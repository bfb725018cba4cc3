/*
 * Holds a Sigma rule's log source as four optional strings (category, definition, product and
 * service), each bound to its own JSON property. Any of them may be null, and equals, hashCode and
 * toString handle a null like any other value instead of failing. The builder makes no checks, so
 * build() never throws, and an empty builder gives a log source with all four fields null.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_LogSource extends LogSource {

  @Nullable
  private final String category;

  @Nullable
  private final String definition;

  @Nullable
  private final String product;

  @Nullable
  private final String service;

  private AutoValue_LogSource(
      @Nullable String category,
      @Nullable String definition,
      @Nullable String product,
      @Nullable String service) {
    this.category = category;
    this.definition = definition;
    this.product = product;
    this.service = service;
  }

  @JsonProperty("category")
  @Nullable
  @Override
  public String category() {
    return category;
  }

  @JsonProperty("definition")
  @Nullable
  @Override
  public String definition() {
    return definition;
  }

  @JsonProperty("product")
  @Nullable
  @Override
  public String product() {
    return product;
  }

  @JsonProperty("service")
  @Nullable
  @Override
  public String service() {
    return service;
  }

  @Override
  public String toString() {
    // Null fields print as "null", for example LogSource{category=null, definition=null,
    // product=windows, service=null}.
    return "LogSource{"
        + "category=" + category + ", "
        + "definition=" + definition + ", "
        + "product=" + product + ", "
        + "service=" + service
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LogSource) {
      LogSource that = (LogSource) o;
      // Each field matches when both sides are null or both hold equal strings. For example, two
      // sources with only product "windows" set are equal.
      return (this.category == null ? that.category() == null : this.category.equals(that.category()))
          && (this.definition == null ? that.definition() == null : this.definition.equals(that.definition()))
          && (this.product == null ? that.product() == null : this.product.equals(that.product()))
          && (this.service == null ? that.service() == null : this.service.equals(that.service()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in the
    // field's hash, using 0 for null. Equal log sources of this class therefore get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (category == null) ? 0 : category.hashCode();
    h$ *= 1000003;
    h$ ^= (definition == null) ? 0 : definition.hashCode();
    h$ *= 1000003;
    h$ ^= (product == null) ? 0 : product.hashCode();
    h$ *= 1000003;
    h$ ^= (service == null) ? 0 : service.hashCode();
    return h$;
  }

  /**
   * Every setter overwrites any earlier value, and null is accepted, which clears that field.
   */
  static final class Builder extends LogSource.Builder {
    private String category;
    private String definition;
    private String product;
    private String service;
    Builder() {
    }
    @Override
    public LogSource.Builder category(String category) {
      this.category = category;
      return this;
    }
    @Override
    public LogSource.Builder definition(String definition) {
      this.definition = definition;
      return this;
    }
    @Override
    public LogSource.Builder product(String product) {
      this.product = product;
      return this;
    }
    @Override
    public LogSource.Builder service(String service) {
      this.service = service;
      return this;
    }
    @Override
    public LogSource build() {
      return new AutoValue_LogSource(
          this.category,
          this.definition,
          this.product,
          this.service);
    }
  }

}
