/*
 * Implements ProcessingPackRecord as an immutable value of six fields, filled only through the
 * nested Builder, whose build() refuses to run until each field is set. Setters reject null, so
 * every stored reference is non-null, and equals and hashCode use them directly. The two flags,
 * isCore and enabled, are boxed in the builder to track whether they were set, and unboxed when
 * passed to the constructor.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;

final class AutoValue_ProcessingPackRecord extends ProcessingPackRecord {

  private final String packId;

  private final String title;

  private final String description;

  private final boolean isCore;

  private final boolean enabled;

  private final Set<String> requiredIndices;

  /**
   * Reached only from Builder.build(); requiredIndices is stored as given, so whoever built the
   * record keeps a reference to the same set.
   */
  private AutoValue_ProcessingPackRecord(
      String packId,
      String title,
      String description,
      boolean isCore,
      boolean enabled,
      Set<String> requiredIndices) {
    this.packId = packId;
    this.title = title;
    this.description = description;
    this.isCore = isCore;
    this.enabled = enabled;
    this.requiredIndices = requiredIndices;
  }

  @JsonProperty("pack_id")
  @Override
  public String packId() {
    return packId;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("is_core")
  @Override
  public boolean isCore() {
    return isCore;
  }

  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @JsonProperty("required_indices")
  @Override
  public Set<String> requiredIndices() {
    return requiredIndices;
  }

  @Override
  public String toString() {
    return "ProcessingPackRecord{"
        + "packId=" + packId + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "isCore=" + isCore + ", "
        + "enabled=" + enabled + ", "
        + "requiredIndices=" + requiredIndices
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any ProcessingPackRecord through its accessors; requiredIndices compares as
    // a set, so element order does not matter.
    if (o instanceof ProcessingPackRecord) {
      ProcessingPackRecord that = (ProcessingPackRecord) o;
      return this.packId.equals(that.packId())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.isCore == that.isCore()
          && this.enabled == that.enabled()
          && this.requiredIndices.equals(that.requiredIndices());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the fields in declaration order by multiplying by 1000003 and then XORing in the
    // field's hash, with 1231 and 1237 standing for true and false. Reordering these steps changes
    // every hash value, though equality stays the same.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= packId.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= isCore ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= requiredIndices.hashCode();
    return h$;
  }

  static final class Builder extends ProcessingPackRecord.Builder {
    private String packId;
    private String title;
    private String description;
    /**
     * Boxed so an unset flag is null and build() can name it; the primitive setters below box the
     * value they receive.
     */
    private Boolean isCore;
    private Boolean enabled;
    private Set<String> requiredIndices;
    Builder() {
    }
    @Override
    public ProcessingPackRecord.Builder packId(String packId) {
      if (packId == null) {
        throw new NullPointerException("Null packId");
      }
      this.packId = packId;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder isCore(boolean isCore) {
      this.isCore = isCore;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder requiredIndices(Set<String> requiredIndices) {
      if (requiredIndices == null) {
        throw new NullPointerException("Null requiredIndices");
      }
      this.requiredIndices = requiredIndices;
      return this;
    }
    @Override
    public ProcessingPackRecord build() {
      // Lists every missing field in one message. For example, a builder with only packId set
      // fails with "Missing required properties: title description isCore enabled
      // requiredIndices".
      String missing = "";
      if (this.packId == null) {
        missing += " packId";
      }
      if (this.title == null) {
        missing += " title";
      }
      if (this.description == null) {
        missing += " description";
      }
      if (this.isCore == null) {
        missing += " isCore";
      }
      if (this.enabled == null) {
        missing += " enabled";
      }
      if (this.requiredIndices == null) {
        missing += " requiredIndices";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ProcessingPackRecord(
          this.packId,
          this.title,
          this.description,
          this.isCore,
          this.enabled,
          this.requiredIndices);
    }
  }

}
