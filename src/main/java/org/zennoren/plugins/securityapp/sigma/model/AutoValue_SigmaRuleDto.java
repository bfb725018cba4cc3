/*
 * Implements SigmaRuleDto as an immutable object that holds eleven values and compares, hashes and
 * prints them by value, and provides the Builder that SigmaRuleDto hands out. Each setter of a
 * required reference rejects null. The three primitive properties are recorded in a bit mask,
 * because a primitive cannot be null. build() creates an instance only when all eight required
 * properties are set, and otherwise lists every missing one. Only id, eventDefinitionId and
 * lastRun may stay null.
 */
package org.zennoren.plugins.securityapp.sigma.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;
import javax.annotation.Nullable;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;
import org.zennoren.plugins.securityapp.sigma.SigmaRule;

final class AutoValue_SigmaRuleDto extends SigmaRuleDto {

  @Nullable
  private final String id;

  private final DateTime createdAt;

  private final DateTime updatedAt;

  private final SigmaRule parsedRule;

  private final String ruleSource;

  private final Set<String> streams;

  private final long executeEveryMs;

  private final long searchWithinMs;

  private final boolean enabled;

  @Nullable
  private final String eventDefinitionId;

  @Nullable
  private final DateTime lastRun;

  /**
   * Private, so every instance comes from Builder.build() after its required-value checks; the
   * constructor itself checks nothing.
   */
  private AutoValue_SigmaRuleDto(
      @Nullable String id,
      DateTime createdAt,
      DateTime updatedAt,
      SigmaRule parsedRule,
      String ruleSource,
      Set<String> streams,
      long executeEveryMs,
      long searchWithinMs,
      boolean enabled,
      @Nullable String eventDefinitionId,
      @Nullable DateTime lastRun) {
    this.id = id;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.parsedRule = parsedRule;
    this.ruleSource = ruleSource;
    // The set is stored as given, with no copy, so later changes to the caller's set show through
    // this instance and through its equals and hashCode.
    this.streams = streams;
    this.executeEveryMs = executeEveryMs;
    this.searchWithinMs = searchWithinMs;
    this.enabled = enabled;
    this.eventDefinitionId = eventDefinitionId;
    this.lastRun = lastRun;
  }

  /**
   * The JSON and mongojack annotations sit on each accessor, so serialization uses these
   * snake_case names rather than the field names.
   */
  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("created_at")
  @Override
  public DateTime createdAt() {
    return createdAt;
  }

  @JsonProperty("updated_at")
  @Override
  public DateTime updatedAt() {
    return updatedAt;
  }

  @JsonProperty("parsed_rule")
  @Override
  public SigmaRule parsedRule() {
    return parsedRule;
  }

  @JsonProperty("rule_source")
  @Override
  public String ruleSource() {
    return ruleSource;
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

  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @JsonProperty("event_definition_id")
  @Nullable
  @Override
  public String eventDefinitionId() {
    return eventDefinitionId;
  }

  @JsonProperty("last_run")
  @Nullable
  @Override
  public DateTime lastRun() {
    return lastRun;
  }

  @Override
  public String toString() {
    // Prints every property in declaration order, including the full ruleSource and parsedRule.
    return "SigmaRuleDto{"
        + "id=" + id + ", "
        + "createdAt=" + createdAt + ", "
        + "updatedAt=" + updatedAt + ", "
        + "parsedRule=" + parsedRule + ", "
        + "ruleSource=" + ruleSource + ", "
        + "streams=" + streams + ", "
        + "executeEveryMs=" + executeEveryMs + ", "
        + "searchWithinMs=" + searchWithinMs + ", "
        + "enabled=" + enabled + ", "
        + "eventDefinitionId=" + eventDefinitionId + ", "
        + "lastRun=" + lastRun
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SigmaRuleDto and reads the other side through its accessors. The three nullable
    // properties are compared null-safely, the other references with equals and the primitives
    // with ==.
    if (o instanceof SigmaRuleDto) {
      SigmaRuleDto that = (SigmaRuleDto) o;
      // For example, two rules that are equal in everything except that one has lastRun null and
      // the other a time are not equal.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.createdAt.equals(that.createdAt())
          && this.updatedAt.equals(that.updatedAt())
          && this.parsedRule.equals(that.parsedRule())
          && this.ruleSource.equals(that.ruleSource())
          && this.streams.equals(that.streams())
          && this.executeEveryMs == that.executeEveryMs()
          && this.searchWithinMs == that.searchWithinMs()
          && this.enabled == that.enabled()
          && (this.eventDefinitionId == null ? that.eventDefinitionId() == null : this.eventDefinitionId.equals(that.eventDefinitionId()))
          && (this.lastRun == null ? that.lastRun() == null : this.lastRun.equals(that.lastRun()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property in declaration order, multiplies by 1000003 and then XORs
    // in that property's hash, so equal instances hash alike; a null contributes 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= createdAt.hashCode();
    h$ *= 1000003;
    h$ ^= updatedAt.hashCode();
    h$ *= 1000003;
    h$ ^= parsedRule.hashCode();
    h$ *= 1000003;
    h$ ^= ruleSource.hashCode();
    h$ *= 1000003;
    h$ ^= streams.hashCode();
    h$ *= 1000003;
    // Folds the long into an int by XORing its high and low halves; 60000 has zero high bits, so
    // it contributes 60000.
    h$ ^= (int) ((executeEveryMs >>> 32) ^ executeEveryMs);
    h$ *= 1000003;
    h$ ^= (int) ((searchWithinMs >>> 32) ^ searchWithinMs);
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h$ ^= enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (eventDefinitionId == null) ? 0 : eventDefinitionId.hashCode();
    h$ *= 1000003;
    h$ ^= (lastRun == null) ? 0 : lastRun.hashCode();
    return h$;
  }

  @Override
  public SigmaRuleDto.Builder toBuilder() {
    // The copy carries every value, with the three primitives marked as set, so
    // toBuilder().build() rebuilds an equal instance.
    return new Builder(this);
  }

  /**
   * Mutable and not reset by build(), so one builder can produce several instances, each from its
   * values at the time of the call.
   */
  static final class Builder extends SigmaRuleDto.Builder {
    private String id;
    private DateTime createdAt;
    private DateTime updatedAt;
    private SigmaRule parsedRule;
    private String ruleSource;
    private Set<String> streams;
    private long executeEveryMs;
    private long searchWithinMs;
    private boolean enabled;
    private String eventDefinitionId;
    private DateTime lastRun;
    /**
     * Bit 1 records executeEveryMs, bit 2 searchWithinMs and bit 4 enabled; 7 means all three were
     * set, whatever their values.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(SigmaRuleDto source) {
      this.id = source.id();
      this.createdAt = source.createdAt();
      this.updatedAt = source.updatedAt();
      this.parsedRule = source.parsedRule();
      this.ruleSource = source.ruleSource();
      this.streams = source.streams();
      this.executeEveryMs = source.executeEveryMs();
      this.searchWithinMs = source.searchWithinMs();
      this.enabled = source.enabled();
      this.eventDefinitionId = source.eventDefinitionId();
      this.lastRun = source.lastRun();
      set$0 = (byte) 7;
    }
    @Override
    public SigmaRuleDto.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder createdAt(DateTime createdAt) {
      // A null required value fails here at the setter, with the property named, rather than later
      // in build().
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder updatedAt(DateTime updatedAt) {
      if (updatedAt == null) {
        throw new NullPointerException("Null updatedAt");
      }
      this.updatedAt = updatedAt;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder parsedRule(SigmaRule parsedRule) {
      if (parsedRule == null) {
        throw new NullPointerException("Null parsedRule");
      }
      this.parsedRule = parsedRule;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder ruleSource(String ruleSource) {
      if (ruleSource == null) {
        throw new NullPointerException("Null ruleSource");
      }
      this.ruleSource = ruleSource;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder streams(Set<String> streams) {
      if (streams == null) {
        throw new NullPointerException("Null streams");
      }
      this.streams = streams;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder executeEveryMs(long executeEveryMs) {
      this.executeEveryMs = executeEveryMs;
      // Records that executeEveryMs was set, so an explicit 0 still counts.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder searchWithinMs(long searchWithinMs) {
      this.searchWithinMs = searchWithinMs;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder eventDefinitionId(String eventDefinitionId) {
      this.eventDefinitionId = eventDefinitionId;
      return this;
    }
    @Override
    public SigmaRuleDto.Builder lastRun(DateTime lastRun) {
      this.lastRun = lastRun;
      return this;
    }
    @Override
    public SigmaRuleDto build() {
      // References are checked for null and primitives through the mask, so a property that was
      // never set fails here even though it would default to 0 or false.
      if (set$0 != 7
          || this.createdAt == null
          || this.updatedAt == null
          || this.parsedRule == null
          || this.ruleSource == null
          || this.streams == null) {
        // For example, a builder from SigmaRuleDto.Builder.create(), which sets only enabled,
        // gives the message "Missing required properties: createdAt updatedAt parsedRule
        // ruleSource streams executeEveryMs searchWithinMs".
        StringBuilder missing = new StringBuilder();
        if (this.createdAt == null) {
          missing.append(" createdAt");
        }
        if (this.updatedAt == null) {
          missing.append(" updatedAt");
        }
        if (this.parsedRule == null) {
          missing.append(" parsedRule");
        }
        if (this.ruleSource == null) {
          missing.append(" ruleSource");
        }
        if (this.streams == null) {
          missing.append(" streams");
        }
        // Each test reads one mask bit: a cleared bit 1, 2 or 4 names executeEveryMs,
        // searchWithinMs or enabled.
        if ((set$0 & 1) == 0) {
          missing.append(" executeEveryMs");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" searchWithinMs");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" enabled");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Reached only when all eight required values are present; the three optional ones are
      // passed as they stand, null included.
      return new AutoValue_SigmaRuleDto(
          this.id,
          this.createdAt,
          this.updatedAt,
          this.parsedRule,
          this.ruleSource,
          this.streams,
          this.executeEveryMs,
          this.searchWithinMs,
          this.enabled,
          this.eventDefinitionId,
          this.lastRun);
    }
  }

}
