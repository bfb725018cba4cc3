/*
 * Implements BundleRecord as an immutable value with ten fields, set only through the nested
 * Builder, whose build() checks that all of them were supplied before calling the private
 * constructor. Jackson reads and writes the snake_case property names on the accessors, and the
 * @Id on id marks it for mongojack as the document's _id. Every setter that takes a reference
 * rejects null, and build() rejects any unset field, so every reference field is non-null. That
 * lets equals and hashCode call methods on them without null checks. equals and hashCode cover all
 * ten fields, so two records differ as soon as one pack or executed update differs.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Set;
import org.bson.types.ObjectId;
import org.mongojack.Id;

final class AutoValue_BundleRecord extends BundleRecord {

  private final ObjectId id;

  private final String bundleId;

  private final String version;

  private final String title;

  private final String description;

  private final String fileId;

  private final boolean enabled;

  private final List<ProcessingPackRecord> packs;

  private final List<SpotlightPackRecord> spotlightPacks;

  private final Set<String> executedIndexUpdates;

  /**
   * Private, so the only way in is Builder.build(); it stores the collections as passed, without
   * copying them.
   */
  private AutoValue_BundleRecord(
      ObjectId id,
      String bundleId,
      String version,
      String title,
      String description,
      String fileId,
      boolean enabled,
      List<ProcessingPackRecord> packs,
      List<SpotlightPackRecord> spotlightPacks,
      Set<String> executedIndexUpdates) {
    this.id = id;
    this.bundleId = bundleId;
    this.version = version;
    this.title = title;
    this.description = description;
    this.fileId = fileId;
    this.enabled = enabled;
    this.packs = packs;
    this.spotlightPacks = spotlightPacks;
    this.executedIndexUpdates = executedIndexUpdates;
  }

  @Id
  @JsonProperty("id")
  @Override
  public ObjectId id() {
    return id;
  }

  @JsonProperty("bundle_id")
  @Override
  public String bundleId() {
    return bundleId;
  }

  @JsonProperty("version")
  @Override
  public String version() {
    return version;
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

  @JsonProperty("file_id")
  @Override
  public String fileId() {
    return fileId;
  }

  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @JsonProperty("packs")
  @Override
  public List<ProcessingPackRecord> packs() {
    return packs;
  }

  @JsonProperty("spotlight_packs")
  @Override
  public List<SpotlightPackRecord> spotlightPacks() {
    return spotlightPacks;
  }

  @JsonProperty("executed_index_updates")
  @Override
  public Set<String> executedIndexUpdates() {
    return executedIndexUpdates;
  }

  @Override
  public String toString() {
    return "BundleRecord{"
        + "id=" + id + ", "
        + "bundleId=" + bundleId + ", "
        + "version=" + version + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "fileId=" + fileId + ", "
        + "enabled=" + enabled + ", "
        + "packs=" + packs + ", "
        + "spotlightPacks=" + spotlightPacks + ", "
        + "executedIndexUpdates=" + executedIndexUpdates
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any BundleRecord, not only this class, and reads the other side through its
    // accessors. The pack lists compare element by element in order, while the executed-update set
    // compares regardless of order.
    if (o instanceof BundleRecord) {
      BundleRecord that = (BundleRecord) o;
      return this.id.equals(that.id())
          && this.bundleId.equals(that.bundleId())
          && this.version.equals(that.version())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.fileId.equals(that.fileId())
          && this.enabled == that.enabled()
          && this.packs.equals(that.packs())
          && this.spotlightPacks.equals(that.spotlightPacks())
          && this.executedIndexUpdates.equals(that.executedIndexUpdates());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in that
    // field's hash, so field order matters. Booleans use 1231 for true and 1237 for false, the
    // same values Boolean.hashCode uses. For example, the first step gives 1 * 1000003 = 1000003,
    // which is then XORed with id.hashCode(); int overflow on later multiplications simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= bundleId.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= fileId.hashCode();
    h$ *= 1000003;
    h$ ^= enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= packs.hashCode();
    h$ *= 1000003;
    h$ ^= spotlightPacks.hashCode();
    h$ *= 1000003;
    h$ ^= executedIndexUpdates.hashCode();
    return h$;
  }

  static final class Builder extends BundleRecord.Builder {
    private ObjectId id;
    private String bundleId;
    private String version;
    private String title;
    private String description;
    private String fileId;
    /**
     * Boxed so null can mean never set, since a primitive false could not be told apart from an
     * unset flag; build() reports a null here as missing.
     */
    private Boolean enabled;
    private List<ProcessingPackRecord> packs;
    private List<SpotlightPackRecord> spotlightPacks;
    private Set<String> executedIndexUpdates;
    Builder() {
    }
    @Override
    public BundleRecord.Builder id(ObjectId id) {
      // Each reference setter throws NullPointerException at once, so a null is reported where it
      // is passed rather than at build().
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BundleRecord.Builder bundleId(String bundleId) {
      if (bundleId == null) {
        throw new NullPointerException("Null bundleId");
      }
      this.bundleId = bundleId;
      return this;
    }
    @Override
    public BundleRecord.Builder version(String version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public BundleRecord.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public BundleRecord.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public BundleRecord.Builder fileId(String fileId) {
      if (fileId == null) {
        throw new NullPointerException("Null fileId");
      }
      this.fileId = fileId;
      return this;
    }
    @Override
    public BundleRecord.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }
    @Override
    public BundleRecord.Builder packs(List<ProcessingPackRecord> packs) {
      if (packs == null) {
        throw new NullPointerException("Null packs");
      }
      this.packs = packs;
      return this;
    }
    @Override
    public BundleRecord.Builder spotlightPacks(List<SpotlightPackRecord> spotlightPacks) {
      if (spotlightPacks == null) {
        throw new NullPointerException("Null spotlightPacks");
      }
      this.spotlightPacks = spotlightPacks;
      return this;
    }
    @Override
    public BundleRecord.Builder executedIndexUpdates(Set<String> executedIndexUpdates) {
      if (executedIndexUpdates == null) {
        throw new NullPointerException("Null executedIndexUpdates");
      }
      this.executedIndexUpdates = executedIndexUpdates;
      return this;
    }
    @Override
    public BundleRecord build() {
      // Collects every unset field name, each with a leading space, before failing, so one
      // exception lists them all. With id and version unset, the message is "Missing required
      // properties: id version".
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.bundleId == null) {
        missing += " bundleId";
      }
      if (this.version == null) {
        missing += " version";
      }
      if (this.title == null) {
        missing += " title";
      }
      if (this.description == null) {
        missing += " description";
      }
      if (this.fileId == null) {
        missing += " fileId";
      }
      if (this.enabled == null) {
        missing += " enabled";
      }
      if (this.packs == null) {
        missing += " packs";
      }
      if (this.spotlightPacks == null) {
        missing += " spotlightPacks";
      }
      if (this.executedIndexUpdates == null) {
        missing += " executedIndexUpdates";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleRecord(
          this.id,
          this.bundleId,
          this.version,
          this.title,
          this.description,
          this.fileId,
          this.enabled,
          this.packs,
          this.spotlightPacks,
          this.executedIndexUpdates);
    }
  }

}
