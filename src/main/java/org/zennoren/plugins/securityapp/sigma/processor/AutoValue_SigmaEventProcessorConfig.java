/*
 * Implements SigmaEventProcessorConfig as an immutable object with value-based equals, hashCode
 * and toString, and provides a Builder whose build() requires all four properties. The setters for
 * sigmaRuleId and streams reject null. executeEveryMs and searchWithinMs are recorded in a bit
 * mask, because a long cannot be null.
 */
package org.zennoren.plugins.securityapp.sigma.processor;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;

final class AutoValue_SigmaEventProcessorConfig extends SigmaEventProcessorConfig {

  private final String sigmaRuleId;

  private final Set<String> streams;

  private final long executeEveryMs;

  private final long searchWithinMs;

  /**
   * Private, so instances come only from Builder.build(), which has already checked all four
   * values.
   */
  private AutoValue_SigmaEventProcessorConfig(
      String sigmaRuleId,
      Set<String> streams,
      long executeEveryMs,
      long searchWithinMs) {
    this.sigmaRuleId = sigmaRuleId;
    // The set is stored as given, with no copy.
    this.streams = streams;
    this.executeEveryMs = executeEveryMs;
    this.searchWithinMs = searchWithinMs;
  }

  /**
   * These accessor annotations give the serialized names sigma_rule_id, streams, execute_every_ms
   * and search_within_ms.
   */
  @JsonProperty("sigma_rule_id")
  @Override
  public String sigmaRuleId() {
    return sigmaRuleId;
  }

  @JsonProperty("streams")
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
    return "SigmaEventProcessorConfig{"
        + "sigmaRuleId=" + sigmaRuleId + ", "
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
    // Accepts any SigmaEventProcessorConfig; no null checks are needed because build() never lets
    // a reference property be null.
    if (o instanceof SigmaEventProcessorConfig) {
      SigmaEventProcessorConfig that = (SigmaEventProcessorConfig) o;
      // Equal when the rule ids match, the stream sets are equal (element order does not matter
      // for sets) and both millisecond values match.
      return this.sigmaRuleId.equals(that.sigmaRuleId())
          && this.streams.equals(that.streams())
          && this.executeEveryMs == that.executeEveryMs()
          && this.searchWithinMs == that.searchWithinMs();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property, multiplies by 1000003 and XORs in its hash, so equal
    // configs hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= sigmaRuleId.hashCode();
    h$ *= 1000003;
    h$ ^= streams.hashCode();
    h$ *= 1000003;
    // XORs the long's high and low halves; 4294967296 has high half 1 and low half 0, so it
    // contributes 1.
    h$ ^= (int) ((executeEveryMs >>> 32) ^ executeEveryMs);
    h$ *= 1000003;
    h$ ^= (int) ((searchWithinMs >>> 32) ^ searchWithinMs);
    return h$;
  }

  static final class Builder extends SigmaEventProcessorConfig.Builder {
    private String sigmaRuleId;
    private Set<String> streams;
    private long executeEveryMs;
    private long searchWithinMs;
    /**
     * Bit 1 records executeEveryMs and bit 2 searchWithinMs; 3 means both were set.
     */
    private byte set$0;
    /**
     * The only constructor starts with nothing set and the mask at 0.
     */
    Builder() {
    }
    @Override
    public SigmaEventProcessorConfig.Builder sigmaRuleId(String sigmaRuleId) {
      // A null rule id fails here at the setter, with the property named, rather than later in
      // build().
      if (sigmaRuleId == null) {
        throw new NullPointerException("Null sigmaRuleId");
      }
      this.sigmaRuleId = sigmaRuleId;
      return this;
    }
    @Override
    public SigmaEventProcessorConfig.Builder streams(Set<String> streams) {
      if (streams == null) {
        throw new NullPointerException("Null streams");
      }
      this.streams = streams;
      return this;
    }
    @Override
    public SigmaEventProcessorConfig.Builder executeEveryMs(long executeEveryMs) {
      this.executeEveryMs = executeEveryMs;
      // Records that the value was set, so an explicit 0 still counts.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public SigmaEventProcessorConfig.Builder searchWithinMs(long searchWithinMs) {
      this.searchWithinMs = searchWithinMs;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public SigmaEventProcessorConfig build() {
      // For example, setting sigmaRuleId, streams and executeEveryMs only leaves the mask at 1,
      // and build() throws "Missing required properties: searchWithinMs".
      if (set$0 != 3
          || this.sigmaRuleId == null
          || this.streams == null) {
        // Names each missing property in declaration order, each preceded by a space.
        StringBuilder missing = new StringBuilder();
        if (this.sigmaRuleId == null) {
          missing.append(" sigmaRuleId");
        }
        if (this.streams == null) {
          missing.append(" streams");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" executeEveryMs");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" searchWithinMs");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SigmaEventProcessorConfig(
          this.sigmaRuleId,
          this.streams,
          this.executeEveryMs,
          this.searchWithinMs);
    }
  }

}
