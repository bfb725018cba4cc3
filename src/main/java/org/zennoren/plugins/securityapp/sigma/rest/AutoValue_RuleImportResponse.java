/*
 * Immutable implementation of RuleImportResponse, holding two counts and a list of error messages.
 * The builder refuses a null list and records the two int counts in a bit mask. Build fails unless
 * all three were given. Equality and hashing cover all three values.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

final class AutoValue_RuleImportResponse extends RuleImportResponse {

  private final int successCount;

  private final int failureCount;

  /**
   * Never null once built, since both the setter and build reject null. The list is kept as the
   * same reference passed to the builder.
   */
  private final List<String> errors;

  private AutoValue_RuleImportResponse(
      int successCount,
      int failureCount,
      List<String> errors) {
    this.successCount = successCount;
    this.failureCount = failureCount;
    this.errors = errors;
  }

  @JsonProperty("success_count")
  @Override
  public int successCount() {
    return successCount;
  }

  @JsonProperty("failure_count")
  @Override
  public int failureCount() {
    return failureCount;
  }

  @JsonProperty("errors")
  @Override
  public List<String> errors() {
    return errors;
  }

  @Override
  public String toString() {
    return "RuleImportResponse{"
        + "successCount=" + successCount + ", "
        + "failureCount=" + failureCount + ", "
        + "errors=" + errors
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RuleImportResponse) {
      RuleImportResponse that = (RuleImportResponse) o;
      // Compares against any RuleImportResponse through its accessors: the counts by value and the
      // lists with List.equals, so element order matters.
      return this.successCount == that.successCount()
          && this.failureCount == that.failureCount()
          && this.errors.equals(that.errors());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // An int field is XORed in as it is; for example, successCount 3 applied after h$ = 1000003
    // gives 1000003 ^ 3 = 1000000.
    h$ ^= successCount;
    h$ *= 1000003;
    h$ ^= failureCount;
    h$ *= 1000003;
    h$ ^= errors.hashCode();
    return h$;
  }

  static final class Builder extends RuleImportResponse.Builder {
    private int successCount;
    private int failureCount;
    private List<String> errors;
    /**
     * Bit 1 marks successCount as set and bit 2 marks failureCount, so a count of 0 that was given
     * can be told apart from one that was never set.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public RuleImportResponse.Builder successCount(int successCount) {
      this.successCount = successCount;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public RuleImportResponse.Builder failureCount(int failureCount) {
      this.failureCount = failureCount;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public RuleImportResponse.Builder errors(List<String> errors) {
      if (errors == null) {
        throw new NullPointerException("Null errors");
      }
      this.errors = errors;
      return this;
    }
    @Override
    public RuleImportResponse build() {
      // Collects every missing name before throwing; for example, errors set but neither count
      // gives Missing required properties: successCount failureCount.
      if (set$0 != 3
          || this.errors == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" successCount");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" failureCount");
        }
        if (this.errors == null) {
          missing.append(" errors");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RuleImportResponse(
          this.successCount,
          this.failureCount,
          this.errors);
    }
  }

}
