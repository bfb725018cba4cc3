/*
 * Holds the immutable settings of a report execution job, a type and a report id, which Jackson
 * writes as "type" and "report_id". The constructor is private and only the nested Builder calls
 * it. The builder's setters reject null, and autoBuild refuses to build until both values are set,
 * so equals and hashCode can dereference both fields. toBuilder copies an instance back into a
 * builder so a changed copy can be made.
 */
package org.zennoren.plugins.report.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.validation.constraints.NotBlank;

final class AutoValue_ReportExecutionJob_Config extends ReportExecutionJob.Config {

  private final String type;

  private final @NotBlank String reportId;

  private AutoValue_ReportExecutionJob_Config(
      String type,
      @NotBlank String reportId) {
    this.type = type;
    this.reportId = reportId;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("report_id")
  @Override
  public @NotBlank String reportId() {
    return reportId;
  }

  @Override
  public String toString() {
    return "Config{"
        + "type=" + type + ", "
        + "reportId=" + reportId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportExecutionJob.Config) {
      ReportExecutionJob.Config that = (ReportExecutionJob.Config) o;
      // Accepts any Config, not only this class, and reads the other side through its accessors,
      // so two implementations with equal values compare equal.
      return this.type.equals(that.type())
          && this.reportId.equals(that.reportId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003, then XORs in each field's hash, in declaration order, with int
    // overflow wrapping: with field hashes a and b the result is ((1000003 ^ a) * 1000003) ^ b.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= reportId.hashCode();
    return h$;
  }

  @Override
  public ReportExecutionJob.Config.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends ReportExecutionJob.Config.Builder {
    private String type;
    private @NotBlank String reportId;
    Builder() {
    }
    private Builder(ReportExecutionJob.Config source) {
      this.type = source.type();
      this.reportId = source.reportId();
    }
    @Override
    public ReportExecutionJob.Config.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ReportExecutionJob.Config.Builder reportId(String reportId) {
      if (reportId == null) {
        throw new NullPointerException("Null reportId");
      }
      this.reportId = reportId;
      return this;
    }
    @Override
    ReportExecutionJob.Config autoBuild() {
      // Checks both fields before building and names every missing one: with neither set the
      // message is "Missing required properties: type reportId".
      if (this.type == null
          || this.reportId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.reportId == null) {
          missing.append(" reportId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportExecutionJob_Config(
          this.type,
          this.reportId);
    }
  }

}
