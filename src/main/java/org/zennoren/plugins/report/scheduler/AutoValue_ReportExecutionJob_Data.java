/*
 * Holds the immutable payload of a report execution job, a type and the ReportDto to run, which
 * Jackson writes as "type" and "report_dto". Only the nested Builder constructs it, through
 * autoBuild, after checking that neither value is null. equals and hashCode rely on that check.
 * toBuilder copies the values into a fresh builder for a modified copy.
 */
package org.zennoren.plugins.report.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ReportExecutionJob_Data extends ReportExecutionJob.Data {

  private final String type;

  private final ReportDto reportDto;

  private AutoValue_ReportExecutionJob_Data(
      String type,
      ReportDto reportDto) {
    this.type = type;
    this.reportDto = reportDto;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("report_dto")
  @Override
  public ReportDto reportDto() {
    return reportDto;
  }

  @Override
  public String toString() {
    return "Data{"
        + "type=" + type + ", "
        + "reportDto=" + reportDto
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportExecutionJob.Data) {
      ReportExecutionJob.Data that = (ReportExecutionJob.Data) o;
      // Compares against any Data through its accessors, and delegates the report comparison to
      // ReportDto.equals.
      return this.type.equals(that.type())
          && this.reportDto.equals(that.reportDto());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-then-XOR scheme as Config: with hashes a and b the result is
    // ((1000003 ^ a) * 1000003) ^ b. Because ReportDto has no hashCode of its own here,
    // equal-looking DTOs that are different objects may hash differently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= reportDto.hashCode();
    return h$;
  }

  @Override
  public ReportExecutionJob.Data.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends ReportExecutionJob.Data.Builder {
    private String type;
    private ReportDto reportDto;
    Builder() {
    }
    private Builder(ReportExecutionJob.Data source) {
      this.type = source.type();
      this.reportDto = source.reportDto();
    }
    @Override
    public ReportExecutionJob.Data.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ReportExecutionJob.Data.Builder reportDto(ReportDto reportDto) {
      if (reportDto == null) {
        throw new NullPointerException("Null reportDto");
      }
      this.reportDto = reportDto;
      return this;
    }
    @Override
    ReportExecutionJob.Data autoBuild() {
      // A builder left without a reportDto fails here with "Missing required properties:
      // reportDto" instead of producing a half-filled payload.
      if (this.type == null
          || this.reportDto == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.reportDto == null) {
          missing.append(" reportDto");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportExecutionJob_Data(
          this.type,
          this.reportDto);
    }
  }

}
