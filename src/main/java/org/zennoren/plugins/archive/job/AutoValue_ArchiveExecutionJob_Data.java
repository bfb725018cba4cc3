/*
 * Immutable job data naming the type, backend, archive, archive metadata and action, all five
 * required. The private constructor is reached only through the Builder. Each setter rejects null,
 * and autoBuild lists every property not set, so equals, hashCode and toString read the fields
 * without null checks. Jackson serializes the accessors under snake_case keys.
 */
package org.zennoren.plugins.archive.job;

import com.fasterxml.jackson.annotation.JsonProperty;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;

final class AutoValue_ArchiveExecutionJob_Data extends ArchiveExecutionJob.Data {

  private final String type;

  private final String backendId;

  private final String archiveId;

  /**
   * In equals this is compared by its own equals, so two Data values match only if their metadata
   * records match component by component.
   */
  private final IndexArchiveMetadata archiveMetadata;

  private final ArchiveExecutionJob.Action archiveAction;

  private AutoValue_ArchiveExecutionJob_Data(
      String type,
      String backendId,
      String archiveId,
      IndexArchiveMetadata archiveMetadata,
      ArchiveExecutionJob.Action archiveAction) {
    this.type = type;
    this.backendId = backendId;
    this.archiveId = archiveId;
    this.archiveMetadata = archiveMetadata;
    this.archiveAction = archiveAction;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("backend_id")
  @Override
  public String backendId() {
    return backendId;
  }

  @JsonProperty("archive_id")
  @Override
  public String archiveId() {
    return archiveId;
  }

  /**
   * Serialized as a nested object under archive_metadata, using the record's own JSON property
   * names.
   */
  @JsonProperty("archive_metadata")
  @Override
  public IndexArchiveMetadata archiveMetadata() {
    return archiveMetadata;
  }

  @JsonProperty("archive_action")
  @Override
  public ArchiveExecutionJob.Action archiveAction() {
    return archiveAction;
  }

  @Override
  public String toString() {
    // Includes the metadata's toString, so the text grows with the metadata's segment list.
    return "Data{"
        + "type=" + type + ", "
        + "backendId=" + backendId + ", "
        + "archiveId=" + archiveId + ", "
        + "archiveMetadata=" + archiveMetadata + ", "
        + "archiveAction=" + archiveAction
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Data implementation and compares all five fields through its accessors in
    // declaration order, stopping at the first mismatch.
    if (o instanceof ArchiveExecutionJob.Data) {
      ArchiveExecutionJob.Data that = (ArchiveExecutionJob.Data) o;
      return this.type.equals(that.type())
          && this.backendId.equals(that.backendId())
          && this.archiveId.equals(that.archiveId())
          && this.archiveMetadata.equals(that.archiveMetadata())
          && this.archiveAction.equals(that.archiveAction());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each of the five fields multiplies by 1000003 and then XORs in that
    // field's hash. The int may overflow and wrap, which does no harm for hashing.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= backendId.hashCode();
    h$ *= 1000003;
    h$ ^= archiveId.hashCode();
    h$ *= 1000003;
    h$ ^= archiveMetadata.hashCode();
    h$ *= 1000003;
    h$ ^= archiveAction.hashCode();
    return h$;
  }

  static final class Builder extends ArchiveExecutionJob.Data.Builder {
    private String type;
    private String backendId;
    private String archiveId;
    private IndexArchiveMetadata archiveMetadata;
    private ArchiveExecutionJob.Action archiveAction;
    Builder() {
    }
    @Override
    public ArchiveExecutionJob.Data.Builder type(String type) {
      // Each setter fails at once on null, so a bad value is caught where it is passed rather than
      // at build time.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Data.Builder backendId(String backendId) {
      if (backendId == null) {
        throw new NullPointerException("Null backendId");
      }
      this.backendId = backendId;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Data.Builder archiveId(String archiveId) {
      if (archiveId == null) {
        throw new NullPointerException("Null archiveId");
      }
      this.archiveId = archiveId;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Data.Builder archiveMetadata(IndexArchiveMetadata archiveMetadata) {
      if (archiveMetadata == null) {
        throw new NullPointerException("Null archiveMetadata");
      }
      this.archiveMetadata = archiveMetadata;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Data.Builder archiveAction(ArchiveExecutionJob.Action archiveAction) {
      if (archiveAction == null) {
        throw new NullPointerException("Null archiveAction");
      }
      this.archiveAction = archiveAction;
      return this;
    }
    @Override
    ArchiveExecutionJob.Data autoBuild() {
      // A setter that was never called leaves its field null, and this check catches that before
      // construction.
      if (this.type == null
          || this.backendId == null
          || this.archiveId == null
          || this.archiveMetadata == null
          || this.archiveAction == null) {
        // Collects every missing name with a leading space. Setting only type and backendId gives
        // "Missing required properties: archiveId archiveMetadata archiveAction".
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.backendId == null) {
          missing.append(" backendId");
        }
        if (this.archiveId == null) {
          missing.append(" archiveId");
        }
        if (this.archiveMetadata == null) {
          missing.append(" archiveMetadata");
        }
        if (this.archiveAction == null) {
          missing.append(" archiveAction");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ArchiveExecutionJob_Data(
          this.type,
          this.backendId,
          this.archiveId,
          this.archiveMetadata,
          this.archiveAction);
    }
  }

}
