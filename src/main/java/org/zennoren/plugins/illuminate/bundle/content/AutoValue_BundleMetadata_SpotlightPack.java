/*
 * Holds the six properties of one spotlight pack entry of the bundle metadata and builds it
 * through the nested Builder. Unlike Pack, every property here is required. Each setter rejects
 * null, and build reports every property that was never set before it calls the private
 * constructor. The accessors carry snake_case JSON names for Jackson, and equals, hashCode and
 * toString all cover the same six fields.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

final class AutoValue_BundleMetadata_SpotlightPack extends BundleMetadata.SpotlightPack {

  private final String id;

  private final String title;

  private final String description;

  private final boolean isCore;

  private final List<String> requirements;

  private final String path;

  /**
   * Stores the values without checks; build is the only caller and guarantees none of them is
   * null.
   */
  private AutoValue_BundleMetadata_SpotlightPack(
      String id,
      String title,
      String description,
      boolean isCore,
      List<String> requirements,
      String path) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.isCore = isCore;
    this.requirements = requirements;
    this.path = path;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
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

  @JsonProperty("requirements")
  @Override
  public List<String> requirements() {
    return requirements;
  }

  @JsonProperty("path")
  @Override
  public String path() {
    return path;
  }

  @Override
  public String toString() {
    return "SpotlightPack{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "isCore=" + isCore + ", "
        + "requirements=" + requirements + ", "
        + "path=" + path
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any BundleMetadata.SpotlightPack and compares through its accessors. The comparison
    // needs no null checks because no field can be null; requirements compares as a list, so order
    // matters.
    if (o instanceof BundleMetadata.SpotlightPack) {
      BundleMetadata.SpotlightPack that = (BundleMetadata.SpotlightPack) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.isCore == that.isCore()
          && this.requirements.equals(that.requirements())
          && this.path.equals(that.path());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and folds in each field in declaration order by multiplying by 1000003 and
    // XOR-ing its hash; overflow wraps around.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    // Folds in 1231 for true and 1237 for false, as Boolean.hashCode does.
    h$ ^= isCore ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= requirements.hashCode();
    h$ *= 1000003;
    h$ ^= path.hashCode();
    return h$;
  }

  static final class Builder extends BundleMetadata.SpotlightPack.Builder {
    private String id;
    private String title;
    private String description;
    /**
     * Boxed so that build can tell an unset isCore (null) from one explicitly set to false.
     */
    private Boolean isCore;
    private List<String> requirements;
    private String path;
    Builder() {
    }
    @Override
    public BundleMetadata.SpotlightPack.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BundleMetadata.SpotlightPack.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public BundleMetadata.SpotlightPack.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public BundleMetadata.SpotlightPack.Builder isCore(boolean isCore) {
      this.isCore = isCore;
      return this;
    }
    @Override
    public BundleMetadata.SpotlightPack.Builder requirements(List<String> requirements) {
      if (requirements == null) {
        throw new NullPointerException("Null requirements");
      }
      this.requirements = requirements;
      return this;
    }
    /**
     * Unlike the otherwise similar Pack builder, path is mandatory here, and null is rejected
     * immediately.
     */
    @Override
    public BundleMetadata.SpotlightPack.Builder path(String path) {
      if (path == null) {
        throw new NullPointerException("Null path");
      }
      this.path = path;
      return this;
    }
    @Override
    public BundleMetadata.SpotlightPack build() {
      // Collects every unset property into one message, for example "Missing required properties:
      // path" when only path was forgotten.
      String missing = "";
      if (this.id == null) {
        missing += " id";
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
      if (this.requirements == null) {
        missing += " requirements";
      }
      if (this.path == null) {
        missing += " path";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // this.isCore unboxes to a primitive; the isCore check above keeps this from throwing
      // NullPointerException.
      return new AutoValue_BundleMetadata_SpotlightPack(
          this.id,
          this.title,
          this.description,
          this.isCore,
          this.requirements,
          this.path);
    }
  }

}
