/*
 * Immutable job config holding a type string and an archive action, both required. Instances come
 * only from the nested Builder. Its setters reject null, and autoBuild reports every unset
 * property, so the fields are never null and equals, hashCode and toString use them without
 * checks.
 */
package org.zennoren.plugins.archive.job;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.validation.constraints.NotNull;

final class AutoValue_ArchiveExecutionJob_Config extends ArchiveExecutionJob.Config {

  private final String type;

  private final ArchiveExecutionJob.@NotNull Action archiveAction;

  private AutoValue_ArchiveExecutionJob_Config(
      String type,
      ArchiveExecutionJob.@NotNull Action archiveAction) {
    this.type = type;
    this.archiveAction = archiveAction;
  }

  /**
   * Jackson writes these accessors under snake_case keys, here type and archive_action.
   */
  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("archive_action")
  @Override
  public ArchiveExecutionJob.@NotNull Action archiveAction() {
    return archiveAction;
  }

  @Override
  public String toString() {
    return "Config{"
        + "type=" + type + ", "
        + "archiveAction=" + archiveAction
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any Config implementation through its accessors, not just with this class.
    if (o instanceof ArchiveExecutionJob.Config) {
      ArchiveExecutionJob.Config that = (ArchiveExecutionJob.Config) o;
      return this.type.equals(that.type())
          && this.archiveAction.equals(that.archiveAction());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds in each field in order: multiply by 1000003, then XOR the field's hash. Swapping the
    // field order changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= archiveAction.hashCode();
    return h$;
  }

  static final class Builder extends ArchiveExecutionJob.Config.Builder {
    private String type;
    private ArchiveExecutionJob.@NotNull Action archiveAction;
    Builder() {
    }
    @Override
    public ArchiveExecutionJob.Config.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Config.Builder archiveAction(ArchiveExecutionJob.@NotNull Action archiveAction) {
      if (archiveAction == null) {
        throw new NullPointerException("Null archiveAction");
      }
      this.archiveAction = archiveAction;
      return this;
    }
    @Override
    ArchiveExecutionJob.Config autoBuild() {
      if (this.type == null
          || this.archiveAction == null) {
        // Names all missing properties at once; with neither set, the message is "Missing required
        // properties: type archiveAction".
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.archiveAction == null) {
          missing.append(" archiveAction");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ArchiveExecutionJob_Config(
          this.type,
          this.archiveAction);
    }
  }

}
