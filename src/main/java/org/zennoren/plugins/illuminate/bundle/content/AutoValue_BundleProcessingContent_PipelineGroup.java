/*
 * Immutable value holding a pipeline group's id, title, description and set of pipeline ids, which
 * can be created only through the nested Builder because the constructor is private. The Builder
 * rejects null in each setter, and build() refuses to construct while any of the four properties
 * is unset. So every built instance has all fields non-null, and equals, hashCode and toString
 * rely on that without their own null checks. The Jackson annotations on the accessors give the
 * JSON property names used when the group is serialized.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

final class AutoValue_BundleProcessingContent_PipelineGroup extends BundleProcessingContent.PipelineGroup {

  private final String id;

  private final String title;

  private final String description;

  private final Set<String> pipelines;

  /**
   * Stores the arguments as given with no checks; the values are non-null only because
   * Builder.build() is the sole caller and has already verified all four.
   */
  private AutoValue_BundleProcessingContent_PipelineGroup(
      String id,
      String title,
      String description,
      Set<String> pipelines) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.pipelines = pipelines;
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

  @JsonProperty("pipelines")
  @Override
  public Set<String> pipelines() {
    return pipelines;
  }

  @Override
  public String toString() {
    return "PipelineGroup{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "pipelines=" + pipelines
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any PipelineGroup implementation, not just this class, and reads the other side
    // through its accessors, so equality depends only on the four property values.
    if (o instanceof BundleProcessingContent.PipelineGroup) {
      BundleProcessingContent.PipelineGroup that = (BundleProcessingContent.PipelineGroup) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.pipelines.equals(that.pipelines());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
    // that field's hash; objects equal under equals therefore get equal hashes, and swapping two
    // field values generally changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= pipelines.hashCode();
    return h$;
  }

  static final class Builder extends BundleProcessingContent.PipelineGroup.Builder {
    private String id;
    private String title;
    private String description;
    private Set<String> pipelines;
    @Override
    public BundleProcessingContent.PipelineGroup.Builder id(String id) {
      // Null is rejected as soon as it is passed here, so build() only has to detect setters that
      // were never called.
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BundleProcessingContent.PipelineGroup.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public BundleProcessingContent.PipelineGroup.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public BundleProcessingContent.PipelineGroup.Builder pipelines(Set<String> pipelines) {
      if (pipelines == null) {
        throw new NullPointerException("Null pipelines");
      }
      this.pipelines = pipelines;
      return this;
    }
    @Override
    public BundleProcessingContent.PipelineGroup build() {
      // Collects the name of every unset property instead of stopping at the first; with title and
      // pipelines unset the message becomes "Missing required properties: title pipelines".
      String missing = "";
      if (id == null) {
        missing += " id";
      }
      if (title == null) {
        missing += " title";
      }
      if (description == null) {
        missing += " description";
      }
      if (pipelines == null) {
        missing += " pipelines";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleProcessingContent_PipelineGroup(
          id,
          title,
          description,
          pipelines);
    }
  }

}
