/*
 * Immutable implementation of CreateUpdateRuleRequest, with a builder that checks for required
 * properties. Values go onto the builder. Build then verifies that ruleSource and both intervals
 * were given and passes them to the private constructor. Only streams may stay null. Equality and
 * hashing use all four properties.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;
import javax.annotation.Nullable;

final class AutoValue_CreateUpdateRuleRequest extends CreateUpdateRuleRequest {

  private final String ruleSource;

  /**
   * The only nullable property; equals, hashCode and toString all handle null here.
   */
  @Nullable
  private final Set<String> streams;

  private final long executeEveryMs;

  private final long searchWithinMs;

  private AutoValue_CreateUpdateRuleRequest(
      String ruleSource,
      @Nullable Set<String> streams,
      long executeEveryMs,
      long searchWithinMs) {
    this.ruleSource = ruleSource;
    this.streams = streams;
    this.executeEveryMs = executeEveryMs;
    this.searchWithinMs = searchWithinMs;
  }

  @JsonProperty("rule_source")
  @Override
  public String ruleSource() {
    return ruleSource;
  }

  @JsonProperty("streams")
  @Nullable
  @Override
  public Set<String> streams() {
    return streams;
  }

  @JsonProperty("execute_every_ms")
  @Override
  public long executeEveryMs() {
    return executeEveryMs;
  }

  @JsonProperty("search_within_ms")
  @Override
  public long searchWithinMs() {
    return searchWithinMs;
  }

  @Override
  public String toString() {
    return "CreateUpdateRuleRequest{"
        + "ruleSource=" + ruleSource + ", "
        + "streams=" + streams + ", "
        + "executeEveryMs=" + executeEveryMs + ", "
        + "searchWithinMs=" + searchWithinMs
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any CreateUpdateRuleRequest and compares through its accessors, so the other object
    // need not be of this class.
    if (o instanceof CreateUpdateRuleRequest) {
      CreateUpdateRuleRequest that = (CreateUpdateRuleRequest) o;
      return this.ruleSource.equals(that.ruleSource())
          && (this.streams == null ? that.streams() == null : this.streams.equals(that.streams()))
          && this.executeEveryMs == that.executeEveryMs()
          && this.searchWithinMs == that.searchWithinMs();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in one field's hash, so the order of fields changes
    // the result. A null streams contributes 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ruleSource.hashCode();
    h$ *= 1000003;
    h$ ^= (streams == null) ? 0 : streams.hashCode();
    h$ *= 1000003;
    // Folds the long into an int by XORing the high 32 bits into the low ones; for example,
    // 4294967301 (high 1, low 5) becomes 4.
    h$ ^= (int) ((executeEveryMs >>> 32) ^ executeEveryMs);
    h$ *= 1000003;
    h$ ^= (int) ((searchWithinMs >>> 32) ^ searchWithinMs);
    return h$;
  }

  static final class Builder extends CreateUpdateRuleRequest.Builder {
    private String ruleSource;
    private Set<String> streams;
    private long executeEveryMs;
    private long searchWithinMs;
    /**
     * Bit 1 records that executeEveryMs was set and bit 2 that searchWithinMs was set, because a
     * primitive long has no null to show absence.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public CreateUpdateRuleRequest.Builder ruleSource(String ruleSource) {
      // Null is refused at once, whereas the streams setter accepts null.
      if (ruleSource == null) {
        throw new NullPointerException("Null ruleSource");
      }
      this.ruleSource = ruleSource;
      return this;
    }
    @Override
    public CreateUpdateRuleRequest.Builder streams(Set<String> streams) {
      this.streams = streams;
      return this;
    }
    @Override
    public CreateUpdateRuleRequest.Builder executeEveryMs(long executeEveryMs) {
      this.executeEveryMs = executeEveryMs;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public CreateUpdateRuleRequest.Builder searchWithinMs(long searchWithinMs) {
      this.searchWithinMs = searchWithinMs;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public CreateUpdateRuleRequest build() {
      // All three checks run, so the message names every missing property. For example, with
      // ruleSource and executeEveryMs set, set$0 is 1 and the message ends in searchWithinMs.
      if (set$0 != 3
          || this.ruleSource == null) {
        StringBuilder missing = new StringBuilder();
        if (this.ruleSource == null) {
          missing.append(" ruleSource");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" executeEveryMs");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" searchWithinMs");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CreateUpdateRuleRequest(
          this.ruleSource,
          this.streams,
          this.executeEveryMs,
          this.searchWithinMs);
    }
  }

}
