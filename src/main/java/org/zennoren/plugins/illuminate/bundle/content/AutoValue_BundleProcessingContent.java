/*
 * Holds the processing content of a bundle, which is its rules, pipelines, pipeline groups and the
 * caches, data adapters and tables for lookups, and builds it through the nested Builder. All six
 * collections are required: each setter rejects null, and build reports any collection that was
 * never set, though empty collections pass both checks. The accessors carry snake_case JSON names
 * for Jackson. equals and hashCode defer to the collections' own equals and hashCode, so element
 * classes decide what counts as equal content.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Set;
import org.graylog2.lookup.dto.CacheDto;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;

final class AutoValue_BundleProcessingContent extends BundleProcessingContent {

  private final List<RuleDao> rules;

  private final List<PipelineDao> pipelines;

  /**
   * Uses the PipelineGroup type nested in BundleProcessingContent, not the group identifiers that
   * BundleMetadata.Pack keeps as strings.
   */
  private final List<BundleProcessingContent.PipelineGroup> pipelineGroups;

  /**
   * The three lookup collections are Sets, so their equality ignores order, while the three lists
   * above compare element by element in order.
   */
  private final Set<CacheDto> lookupCaches;

  private final Set<DataAdapterDto> lookupDataAdapters;

  private final Set<LookupTableDto> lookupTables;

  /**
   * Stores the collections as given; build is the only caller and has already ensured that none is
   * null.
   */
  private AutoValue_BundleProcessingContent(
      List<RuleDao> rules,
      List<PipelineDao> pipelines,
      List<BundleProcessingContent.PipelineGroup> pipelineGroups,
      Set<CacheDto> lookupCaches,
      Set<DataAdapterDto> lookupDataAdapters,
      Set<LookupTableDto> lookupTables) {
    this.rules = rules;
    this.pipelines = pipelines;
    this.pipelineGroups = pipelineGroups;
    this.lookupCaches = lookupCaches;
    this.lookupDataAdapters = lookupDataAdapters;
    this.lookupTables = lookupTables;
  }

  @JsonProperty("rules")
  @Override
  public List<RuleDao> rules() {
    return rules;
  }

  @JsonProperty("pipelines")
  @Override
  public List<PipelineDao> pipelines() {
    return pipelines;
  }

  @JsonProperty("pipeline_groups")
  @Override
  public List<BundleProcessingContent.PipelineGroup> pipelineGroups() {
    return pipelineGroups;
  }

  @JsonProperty("lookup_caches")
  @Override
  public Set<CacheDto> lookupCaches() {
    return lookupCaches;
  }

  @JsonProperty("lookup_data_adapters")
  @Override
  public Set<DataAdapterDto> lookupDataAdapters() {
    return lookupDataAdapters;
  }

  @JsonProperty("lookup_tables")
  @Override
  public Set<LookupTableDto> lookupTables() {
    return lookupTables;
  }

  @Override
  public String toString() {
    return "BundleProcessingContent{"
        + "rules=" + rules + ", "
        + "pipelines=" + pipelines + ", "
        + "pipelineGroups=" + pipelineGroups + ", "
        + "lookupCaches=" + lookupCaches + ", "
        + "lookupDataAdapters=" + lookupDataAdapters + ", "
        + "lookupTables=" + lookupTables
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any BundleProcessingContent and reads the other side through its accessors. Two
    // contents are equal only if all six collections are equal, which in turn depends on the
    // equals of RuleDao, PipelineDao and the lookup DTOs.
    if (o instanceof BundleProcessingContent) {
      BundleProcessingContent that = (BundleProcessingContent) o;
      return this.rules.equals(that.rules())
          && this.pipelines.equals(that.pipelines())
          && this.pipelineGroups.equals(that.pipelineGroups())
          && this.lookupCaches.equals(that.lookupCaches())
          && this.lookupDataAdapters.equals(that.lookupDataAdapters())
          && this.lookupTables.equals(that.lookupTables());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds each collection's hash into an accumulator that starts at 1, multiplying by 1000003
    // before each XOR. List hashes change with element order, while Set hashes do not, which
    // matches how equals treats each collection.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= rules.hashCode();
    h$ *= 1000003;
    h$ ^= pipelines.hashCode();
    h$ *= 1000003;
    h$ ^= pipelineGroups.hashCode();
    h$ *= 1000003;
    h$ ^= lookupCaches.hashCode();
    h$ *= 1000003;
    h$ ^= lookupDataAdapters.hashCode();
    h$ *= 1000003;
    h$ ^= lookupTables.hashCode();
    return h$;
  }

  /**
   * Collects the six collections across chained calls; a later call to the same setter replaces
   * the earlier collection, and each build creates a new content from the current state.
   */
  static final class Builder extends BundleProcessingContent.Builder {
    private List<RuleDao> rules;
    private List<PipelineDao> pipelines;
    private List<BundleProcessingContent.PipelineGroup> pipelineGroups;
    private Set<CacheDto> lookupCaches;
    private Set<DataAdapterDto> lookupDataAdapters;
    private Set<LookupTableDto> lookupTables;
    Builder() {
    }
    @Override
    public BundleProcessingContent.Builder rules(List<RuleDao> rules) {
      // Null is rejected at once so that the failure points at the call that passed it; an empty
      // list is accepted.
      if (rules == null) {
        throw new NullPointerException("Null rules");
      }
      this.rules = rules;
      return this;
    }
    @Override
    public BundleProcessingContent.Builder pipelines(List<PipelineDao> pipelines) {
      if (pipelines == null) {
        throw new NullPointerException("Null pipelines");
      }
      this.pipelines = pipelines;
      return this;
    }
    @Override
    public BundleProcessingContent.Builder pipelineGroups(List<BundleProcessingContent.PipelineGroup> pipelineGroups) {
      if (pipelineGroups == null) {
        throw new NullPointerException("Null pipelineGroups");
      }
      this.pipelineGroups = pipelineGroups;
      return this;
    }
    @Override
    public BundleProcessingContent.Builder lookupCaches(Set<CacheDto> lookupCaches) {
      if (lookupCaches == null) {
        throw new NullPointerException("Null lookupCaches");
      }
      this.lookupCaches = lookupCaches;
      return this;
    }
    @Override
    public BundleProcessingContent.Builder lookupDataAdapters(Set<DataAdapterDto> lookupDataAdapters) {
      if (lookupDataAdapters == null) {
        throw new NullPointerException("Null lookupDataAdapters");
      }
      this.lookupDataAdapters = lookupDataAdapters;
      return this;
    }
    @Override
    public BundleProcessingContent.Builder lookupTables(Set<LookupTableDto> lookupTables) {
      if (lookupTables == null) {
        throw new NullPointerException("Null lookupTables");
      }
      this.lookupTables = lookupTables;
      return this;
    }
    @Override
    public BundleProcessingContent build() {
      // If no setter was called at all, all six names are listed: "Missing required properties:
      // rules pipelines pipelineGroups lookupCaches lookupDataAdapters lookupTables".
      String missing = "";
      if (this.rules == null) {
        missing += " rules";
      }
      if (this.pipelines == null) {
        missing += " pipelines";
      }
      if (this.pipelineGroups == null) {
        missing += " pipelineGroups";
      }
      if (this.lookupCaches == null) {
        missing += " lookupCaches";
      }
      if (this.lookupDataAdapters == null) {
        missing += " lookupDataAdapters";
      }
      if (this.lookupTables == null) {
        missing += " lookupTables";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleProcessingContent(
          this.rules,
          this.pipelines,
          this.pipelineGroups,
          this.lookupCaches,
          this.lookupDataAdapters,
          this.lookupTables);
    }
  }

}
