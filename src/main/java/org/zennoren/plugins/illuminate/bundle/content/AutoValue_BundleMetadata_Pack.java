/*
 * Holds the nine properties of one pack entry of the bundle metadata and builds it through the
 * nested Builder. Build requires id, title, description, isCore, requirements and lookupTables,
 * and allows requiredIndices, rootPipelineGroup and pipelineGroups to stay null. The accessors
 * carry snake_case JSON names for Jackson. equals, hashCode and toString all read the same fields,
 * with null-aware handling only for the three optional ones.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;

final class AutoValue_BundleMetadata_Pack extends BundleMetadata.Pack {

  private final String id;

  private final String title;

  private final String description;

  private final Set<String> requiredIndices;

  private final boolean isCore;

  private final List<String> requirements;

  private final String rootPipelineGroup;

  private final List<String> pipelineGroups;

  private final List<String> lookupTables;

  private AutoValue_BundleMetadata_Pack(
      String id,
      String title,
      String description,
      @Nullable Set<String> requiredIndices,
      boolean isCore,
      List<String> requirements,
      @Nullable String rootPipelineGroup,
      @Nullable List<String> pipelineGroups,
      List<String> lookupTables) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.requiredIndices = requiredIndices;
    this.isCore = isCore;
    this.requirements = requirements;
    this.rootPipelineGroup = rootPipelineGroup;
    this.pipelineGroups = pipelineGroups;
    this.lookupTables = lookupTables;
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
   * Returns null when the builder never set required indices, which is distinct from an empty set.
   */
  @Nullable
  @JsonProperty("required_indices")
  @Override
  public Set<String> requiredIndices() {
    return requiredIndices;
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

  /**
   * Returns null when no root pipeline group was set.
   */
  @Nullable
  @JsonProperty("root_pipeline_group")
  @Override
  public String rootPipelineGroup() {
    return rootPipelineGroup;
  }

  /**
   * Returns null when no pipeline groups were set, which is distinct from an empty list.
   */
  @Nullable
  @JsonProperty("pipeline_groups")
  @Override
  public List<String> pipelineGroups() {
    return pipelineGroups;
  }

  @JsonProperty("lookup_tables")
  @Override
  public List<String> lookupTables() {
    return lookupTables;
  }

  @Override
  public String toString() {
    return "Pack{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "requiredIndices=" + requiredIndices + ", "
        + "isCore=" + isCore + ", "
        + "requirements=" + requirements + ", "
        + "rootPipelineGroup=" + rootPipelineGroup + ", "
        + "pipelineGroups=" + pipelineGroups + ", "
        + "lookupTables=" + lookupTables
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any BundleMetadata.Pack and compares through its accessors, so equality does not
    // depend on the concrete class.
    if (o instanceof BundleMetadata.Pack) {
      BundleMetadata.Pack that = (BundleMetadata.Pack) o;
      // Collections compare by their own equals: the lists are order-sensitive, and
      // requiredIndices, as a Set, ignores order. The three optional fields treat two nulls as
      // equal.
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && (this.requiredIndices == null ? that.requiredIndices() == null : this.requiredIndices.equals(that.requiredIndices()))
          && this.isCore == that.isCore()
          && this.requirements.equals(that.requirements())
          && (this.rootPipelineGroup == null ? that.rootPipelineGroup() == null : this.rootPipelineGroup.equals(that.rootPipelineGroup()))
          && (this.pipelineGroups == null ? that.pipelineGroups() == null : this.pipelineGroups.equals(that.pipelineGroups()))
          && this.lookupTables.equals(that.lookupTables());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme as the other value classes, folding in
    // each field in declaration order; each null optional field folds in 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= (requiredIndices == null) ? 0 : requiredIndices.hashCode();
    h$ *= 1000003;
    // Folds in 1231 for true and 1237 for false, the values Boolean.hashCode uses.
    h$ ^= isCore ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= requirements.hashCode();
    h$ *= 1000003;
    h$ ^= (rootPipelineGroup == null) ? 0 : rootPipelineGroup.hashCode();
    h$ *= 1000003;
    h$ ^= (pipelineGroups == null) ? 0 : pipelineGroups.hashCode();
    h$ *= 1000003;
    h$ ^= lookupTables.hashCode();
    return h$;
  }

  /**
   * Collects values across chained calls; setters can be called again to replace values, and each
   * build creates a new Pack from the current state.
   */
  static final class Builder extends BundleMetadata.Pack.Builder {
    private String id;
    private String title;
    private String description;
    private Set<String> requiredIndices;
    /**
     * Boxed so that null can mean "never set"; build relies on this to report a missing isCore,
     * which a primitive defaulting to false could not show.
     */
    private Boolean isCore;
    private List<String> requirements;
    private String rootPipelineGroup;
    private List<String> pipelineGroups;
    private List<String> lookupTables;
    Builder() {
    }
    @Override
    public BundleMetadata.Pack.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    /**
     * Accepts null, as do rootPipelineGroup and pipelineGroups, so an optional value set earlier
     * can be cleared.
     */
    @Override
    public BundleMetadata.Pack.Builder requiredIndices(Set<String> requiredIndices) {
      this.requiredIndices = requiredIndices;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder isCore(boolean isCore) {
      // The primitive argument is boxed here, so after any call the field is non-null.
      this.isCore = isCore;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder requirements(List<String> requirements) {
      if (requirements == null) {
        throw new NullPointerException("Null requirements");
      }
      this.requirements = requirements;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder rootPipelineGroup(String rootPipelineGroup) {
      this.rootPipelineGroup = rootPipelineGroup;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder pipelineGroups(List<String> pipelineGroups) {
      this.pipelineGroups = pipelineGroups;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder lookupTables(List<String> lookupTables) {
      if (lookupTables == null) {
        throw new NullPointerException("Null lookupTables");
      }
      this.lookupTables = lookupTables;
      return this;
    }
    @Override
    public BundleMetadata.Pack build() {
      // Lists every missing required property in one message, for example "Missing required
      // properties: isCore lookupTables" when only those two were left unset.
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
      if (this.lookupTables == null) {
        missing += " lookupTables";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // this.isCore unboxes to the primitive constructor parameter; the isCore check above
      // guarantees it is non-null, and without that check this call would throw
      // NullPointerException.
      return new AutoValue_BundleMetadata_Pack(
          this.id,
          this.title,
          this.description,
          this.requiredIndices,
          this.isCore,
          this.requirements,
          this.rootPipelineGroup,
          this.pipelineGroups,
          this.lookupTables);
    }
  }

}
