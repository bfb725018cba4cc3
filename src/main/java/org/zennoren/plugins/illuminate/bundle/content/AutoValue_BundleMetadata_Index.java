/*
 * Holds the eight properties of one index entry of the bundle metadata and builds it through the
 * nested Builder. Callers chain setters on a Builder, then call build. Build checks that every
 * property except indexUpdateFile has been set, then passes the values to the private constructor.
 * The accessors carry snake_case JSON names for Jackson. equals, hashCode and toString all read
 * the same eight fields, and indexUpdateFile is the only one they treat as possibly null.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

/**
 * Instances come only from the nested Builder, because the constructor is private.
 */
final class AutoValue_BundleMetadata_Index extends BundleMetadata.Index {

  private final String id;

  private final String indexSetTitle;

  private final String indexSetDescription;

  private final String indexSetPrefix;

  private final String indexSetTemplateFile;

  private final String indexUpdateFile;

  private final String streamTitle;

  private final String streamDescription;

  /**
   * Stores the values without any checks; build is the only caller in this class and has already
   * rejected missing required values, so only indexUpdateFile can arrive here as null.
   */
  private AutoValue_BundleMetadata_Index(
      String id,
      String indexSetTitle,
      String indexSetDescription,
      String indexSetPrefix,
      String indexSetTemplateFile,
      @Nullable String indexUpdateFile,
      String streamTitle,
      String streamDescription) {
    this.id = id;
    this.indexSetTitle = indexSetTitle;
    this.indexSetDescription = indexSetDescription;
    this.indexSetPrefix = indexSetPrefix;
    this.indexSetTemplateFile = indexSetTemplateFile;
    this.indexUpdateFile = indexUpdateFile;
    this.streamTitle = streamTitle;
    this.streamDescription = streamDescription;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("index_set_title")
  @Override
  public String indexSetTitle() {
    return indexSetTitle;
  }

  @JsonProperty("index_set_description")
  @Override
  public String indexSetDescription() {
    return indexSetDescription;
  }

  @JsonProperty("index_set_prefix")
  @Override
  public String indexSetPrefix() {
    return indexSetPrefix;
  }

  @JsonProperty("index_set_template_file")
  @Override
  public String indexSetTemplateFile() {
    return indexSetTemplateFile;
  }

  /**
   * Returns null when the builder never set the update file or was given null for it.
   */
  @Nullable
  @JsonProperty("index_update_file")
  @Override
  public String indexUpdateFile() {
    return indexUpdateFile;
  }

  @JsonProperty("stream_title")
  @Override
  public String streamTitle() {
    return streamTitle;
  }

  @JsonProperty("stream_description")
  @Override
  public String streamDescription() {
    return streamDescription;
  }

  @Override
  public String toString() {
    // A null update file prints as the word null, for example indexUpdateFile=null.
    return "Index{"
        + "id=" + id + ", "
        + "indexSetTitle=" + indexSetTitle + ", "
        + "indexSetDescription=" + indexSetDescription + ", "
        + "indexSetPrefix=" + indexSetPrefix + ", "
        + "indexSetTemplateFile=" + indexSetTemplateFile + ", "
        + "indexUpdateFile=" + indexUpdateFile + ", "
        + "streamTitle=" + streamTitle + ", "
        + "streamDescription=" + streamDescription
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any BundleMetadata.Index, not only this class, and reads the other object through
    // its accessors; two instances of different Index subclasses with the same values therefore
    // compare equal.
    if (o instanceof BundleMetadata.Index) {
      BundleMetadata.Index that = (BundleMetadata.Index) o;
      // Required fields call equals directly, which relies on build having rejected null for them;
      // indexUpdateFile alone uses the null-aware form, where two nulls count as equal.
      return this.id.equals(that.id())
          && this.indexSetTitle.equals(that.indexSetTitle())
          && this.indexSetDescription.equals(that.indexSetDescription())
          && this.indexSetPrefix.equals(that.indexSetPrefix())
          && this.indexSetTemplateFile.equals(that.indexSetTemplateFile())
          && (this.indexUpdateFile == null ? that.indexUpdateFile() == null : this.indexUpdateFile.equals(that.indexUpdateFile()))
          && this.streamTitle.equals(that.streamTitle())
          && this.streamDescription.equals(that.streamDescription());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in that
    // field's hash, so the position of a value affects the result; int overflow simply wraps
    // around.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= indexSetTitle.hashCode();
    h$ *= 1000003;
    h$ ^= indexSetDescription.hashCode();
    h$ *= 1000003;
    h$ ^= indexSetPrefix.hashCode();
    h$ *= 1000003;
    h$ ^= indexSetTemplateFile.hashCode();
    h$ *= 1000003;
    // A null update file contributes 0, which keeps hashCode consistent with equals treating two
    // nulls as equal.
    h$ ^= (indexUpdateFile == null) ? 0 : indexUpdateFile.hashCode();
    h$ *= 1000003;
    h$ ^= streamTitle.hashCode();
    h$ *= 1000003;
    h$ ^= streamDescription.hashCode();
    return h$;
  }

  /**
   * Collects values across chained calls; calling a setter again replaces the earlier value, and
   * each call to build creates a new Index from the values held at that moment.
   */
  static final class Builder extends BundleMetadata.Index.Builder {
    private String id;
    private String indexSetTitle;
    private String indexSetDescription;
    private String indexSetPrefix;
    private String indexSetTemplateFile;
    private String indexUpdateFile;
    private String streamTitle;
    private String streamDescription;
    Builder() {
    }
    @Override
    public BundleMetadata.Index.Builder id(String id) {
      // Required setters reject null at the call itself rather than waiting for build, so the
      // exception names the property at the offending call.
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder indexSetTitle(String indexSetTitle) {
      if (indexSetTitle == null) {
        throw new NullPointerException("Null indexSetTitle");
      }
      this.indexSetTitle = indexSetTitle;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder indexSetDescription(String indexSetDescription) {
      if (indexSetDescription == null) {
        throw new NullPointerException("Null indexSetDescription");
      }
      this.indexSetDescription = indexSetDescription;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder indexSetPrefix(String indexSetPrefix) {
      if (indexSetPrefix == null) {
        throw new NullPointerException("Null indexSetPrefix");
      }
      this.indexSetPrefix = indexSetPrefix;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder indexSetTemplateFile(String indexSetTemplateFile) {
      if (indexSetTemplateFile == null) {
        throw new NullPointerException("Null indexSetTemplateFile");
      }
      this.indexSetTemplateFile = indexSetTemplateFile;
      return this;
    }
    /**
     * This is the only setter that accepts null; passing null clears an update file that was set
     * earlier.
     */
    @Override
    public BundleMetadata.Index.Builder indexUpdateFile(String indexUpdateFile) {
      this.indexUpdateFile = indexUpdateFile;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder streamTitle(String streamTitle) {
      if (streamTitle == null) {
        throw new NullPointerException("Null streamTitle");
      }
      this.streamTitle = streamTitle;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder streamDescription(String streamDescription) {
      if (streamDescription == null) {
        throw new NullPointerException("Null streamDescription");
      }
      this.streamDescription = streamDescription;
      return this;
    }
    @Override
    public BundleMetadata.Index build() {
      // Gathers the name of every unset required property so that one exception reports them all:
      // if id and streamTitle were never set, missing becomes " id streamTitle" and the message
      // reads "Missing required properties: id streamTitle".
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.indexSetTitle == null) {
        missing += " indexSetTitle";
      }
      if (this.indexSetDescription == null) {
        missing += " indexSetDescription";
      }
      if (this.indexSetPrefix == null) {
        missing += " indexSetPrefix";
      }
      if (this.indexSetTemplateFile == null) {
        missing += " indexSetTemplateFile";
      }
      if (this.streamTitle == null) {
        missing += " streamTitle";
      }
      if (this.streamDescription == null) {
        missing += " streamDescription";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleMetadata_Index(
          this.id,
          this.indexSetTitle,
          this.indexSetDescription,
          this.indexSetPrefix,
          this.indexSetTemplateFile,
          this.indexUpdateFile,
          this.streamTitle,
          this.streamDescription);
    }
  }

}
