/*
 * Implements SpotlightPackRecord as an immutable value of eight fields, built only through the
 * nested Builder. Seven of the fields are required: their setters reject null, and build() names
 * each one left unset. contentPackId is the exception, since it may be set to null or never set at
 * all. equals, hashCode and toString each handle the null case. The two flags are boxed in the
 * builder only to detect that they were never set.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_SpotlightPackRecord extends SpotlightPackRecord {

  private final String packId;

  private final String title;

  private final String description;

  private final boolean isCore;

  private final boolean enabled;

  private final String packPath;

  private final List<String> requiredProcessingPacks;

  private final String contentPackId;

  /**
   * Only Builder.build() calls this. contentPackId is the one argument that can be null, and
   * requiredProcessingPacks is kept as the same list instance.
   */
  private AutoValue_SpotlightPackRecord(
      String packId,
      String title,
      String description,
      boolean isCore,
      boolean enabled,
      String packPath,
      List<String> requiredProcessingPacks,
      @Nullable String contentPackId) {
    this.packId = packId;
    this.title = title;
    this.description = description;
    this.isCore = isCore;
    this.enabled = enabled;
    this.packPath = packPath;
    this.requiredProcessingPacks = requiredProcessingPacks;
    this.contentPackId = contentPackId;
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

  @JsonProperty("pack_path")
  @Override
  public String packPath() {
    return packPath;
  }

  @JsonProperty("required_processing_packs")
  @Override
  public List<String> requiredProcessingPacks() {
    return requiredProcessingPacks;
  }

  /**
   * Returns null when the builder never received a content pack id or was given null explicitly.
   */
  @Nullable
  @JsonProperty("content_pack_id")
  @Override
  public String contentPackId() {
    return contentPackId;
  }

  @Override
  public String toString() {
    return "SpotlightPackRecord{"
        + "packId=" + packId + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "isCore=" + isCore + ", "
        + "enabled=" + enabled + ", "
        + "packPath=" + packPath + ", "
        + "requiredProcessingPacks=" + requiredProcessingPacks + ", "
        + "contentPackId=" + contentPackId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any SpotlightPackRecord. requiredProcessingPacks compares in order, so the
    // same packs listed in a different order make records unequal. Two null contentPackId values
    // count as equal.
    if (o instanceof SpotlightPackRecord) {
      SpotlightPackRecord that = (SpotlightPackRecord) o;
      return this.packId.equals(that.packId())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.isCore == that.isCore()
          && this.enabled == that.enabled()
          && this.packPath.equals(that.packPath())
          && this.requiredProcessingPacks.equals(that.requiredProcessingPacks())
          && (this.contentPackId == null ? that.contentPackId() == null : this.contentPackId.equals(that.contentPackId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme over fields in declaration order. A null
    // contentPackId contributes 0, so the last XOR leaves the value unchanged.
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
    h$ ^= packPath.hashCode();
    h$ *= 1000003;
    h$ ^= requiredProcessingPacks.hashCode();
    h$ *= 1000003;
    h$ ^= (contentPackId == null) ? 0 : contentPackId.hashCode();
    return h$;
  }

  static final class Builder extends SpotlightPackRecord.Builder {
    private String packId;
    private String title;
    private String description;
    /**
     * Boxed so build() can tell an unset flag from false.
     */
    private Boolean isCore;
    private Boolean enabled;
    private String packPath;
    private List<String> requiredProcessingPacks;
    /**
     * Left null until set, and build() does not check it, so a record may be built without it.
     */
    private String contentPackId;
    Builder() {
    }
    @Override
    public SpotlightPackRecord.Builder packId(String packId) {
      if (packId == null) {
        throw new NullPointerException("Null packId");
      }
      this.packId = packId;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder isCore(boolean isCore) {
      this.isCore = isCore;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder packPath(String packPath) {
      if (packPath == null) {
        throw new NullPointerException("Null packPath");
      }
      this.packPath = packPath;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder requiredProcessingPacks(List<String> requiredProcessingPacks) {
      if (requiredProcessingPacks == null) {
        throw new NullPointerException("Null requiredProcessingPacks");
      }
      this.requiredProcessingPacks = requiredProcessingPacks;
      return this;
    }
    /**
     * Unlike the other reference setters, this one has no null check, so calling it with null
     * clears a value set earlier.
     */
    @Override
    public SpotlightPackRecord.Builder contentPackId(@Nullable String contentPackId) {
      this.contentPackId = contentPackId;
      return this;
    }
    @Override
    public SpotlightPackRecord build() {
      // Checks the seven required fields and reports all unset ones together. contentPackId is
      // skipped, so a builder with everything but it set builds fine.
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
      if (this.packPath == null) {
        missing += " packPath";
      }
      if (this.requiredProcessingPacks == null) {
        missing += " requiredProcessingPacks";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SpotlightPackRecord(
          this.packId,
          this.title,
          this.description,
          this.isCore,
          this.enabled,
          this.packPath,
          this.requiredProcessingPacks,
          this.contentPackId);
    }
  }

}
