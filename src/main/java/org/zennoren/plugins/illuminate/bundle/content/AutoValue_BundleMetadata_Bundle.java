/*
 * Immutable identity of a bundle made of id, title, description and version, all four required and
 * non-null. The nested Builder rejects null in each setter and lists every unset field in build.
 * equals, hashCode and toString can therefore dereference each field without a null check.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_BundleMetadata_Bundle extends BundleMetadata.Bundle {

  private final String id;

  private final String title;

  private final String description;

  private final String version;

  private AutoValue_BundleMetadata_Bundle(
      String id,
      String title,
      String description,
      String version) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.version = version;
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

  /**
   * Kept as an uninterpreted string, and equals compares its exact text, so "1.0" and "1.0.0"
   * differ.
   */
  @JsonProperty("version")
  @Override
  public String version() {
    return version;
  }

  @Override
  public String toString() {
    return "Bundle{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "version=" + version
        + "}";
  }

  /**
   * Any Bundle implementation holding the same four strings is equal, compared through its
   * accessors.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BundleMetadata.Bundle) {
      BundleMetadata.Bundle that = (BundleMetadata.Bundle) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.version.equals(that.version());
    }
    return false;
  }

  /**
   * Folds id, title, description and version in that order, multiplying by 1000003 and XORing in
   * each hash, so the result depends on that order. Equal Bundles always get equal hashes.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

  /**
   * Setters may run repeatedly, and the last non-null value wins. build can be called more than
   * once, and each call makes a new Bundle from the current fields.
   */
  static final class Builder extends BundleMetadata.Bundle.Builder {
    private String id;
    private String title;
    private String description;
    private String version;
    Builder() {
    }
    @Override
    public BundleMetadata.Bundle.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BundleMetadata.Bundle.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public BundleMetadata.Bundle.Builder description(String description) {
      // An empty description passes; only null is rejected.
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public BundleMetadata.Bundle.Builder version(String version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public BundleMetadata.Bundle build() {
      // Each unset field appends its name with a leading space, so a builder given only id and
      // title fails with "Missing required properties: description version".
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
      if (this.version == null) {
        missing += " version";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleMetadata_Bundle(
          this.id,
          this.title,
          this.description,
          this.version);
    }
  }

}
