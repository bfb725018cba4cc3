/*
 * Immutable value implementation of ReportFrequencyConfiguration with four nullable strings and an
 * Optional time range. Each is exposed under its JSON name and compared and hashed by value. Its
 * builder requires nothing, so an empty builder gives all-null strings and an empty range, which
 * is the default that ReportScheduling falls back to.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Optional;
import javax.annotation.Nullable;
import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

final class AutoValue_ReportFrequencyConfiguration extends ReportFrequencyConfiguration {

  @Nullable
  private final String time;

  @Nullable
  private final String dayOfWeek;

  @Nullable
  private final String dayOfMonth;

  @Nullable
  private final String timezone;

  /**
   * Never null: the builder starts it at Optional.empty() and rejects null, which lets equals and
   * hashCode call it directly.
   */
  private final Optional<TimeRange> timerange;

  private AutoValue_ReportFrequencyConfiguration(
      @Nullable String time,
      @Nullable String dayOfWeek,
      @Nullable String dayOfMonth,
      @Nullable String timezone,
      Optional<TimeRange> timerange) {
    this.time = time;
    this.dayOfWeek = dayOfWeek;
    this.dayOfMonth = dayOfMonth;
    this.timezone = timezone;
    this.timerange = timerange;
  }

  @JsonProperty("time")
  @Nullable
  @Override
  public String time() {
    return time;
  }

  @JsonProperty("day_of_week")
  @Nullable
  @Override
  public String dayOfWeek() {
    return dayOfWeek;
  }

  @JsonProperty("day_of_month")
  @Nullable
  @Override
  public String dayOfMonth() {
    return dayOfMonth;
  }

  @JsonProperty("timezone")
  @Nullable
  @Override
  public String timezone() {
    return timezone;
  }

  @JsonProperty("timerange")
  @Override
  public Optional<TimeRange> timerange() {
    return timerange;
  }

  @Override
  public String toString() {
    return "ReportFrequencyConfiguration{"
        + "time=" + time + ", "
        + "dayOfWeek=" + dayOfWeek + ", "
        + "dayOfMonth=" + dayOfMonth + ", "
        + "timezone=" + timezone + ", "
        + "timerange=" + timerange
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportFrequencyConfiguration) {
      ReportFrequencyConfiguration that = (ReportFrequencyConfiguration) o;
      // Strings are compared null-safely; the time range relies on Optional.equals, which compares
      // contained values and treats two empties as equal.
      return (this.time == null ? that.time() == null : this.time.equals(that.time()))
          && (this.dayOfWeek == null ? that.dayOfWeek() == null : this.dayOfWeek.equals(that.dayOfWeek()))
          && (this.dayOfMonth == null ? that.dayOfMonth() == null : this.dayOfMonth.equals(that.dayOfMonth()))
          && (this.timezone == null ? that.timezone() == null : this.timezone.equals(that.timezone()))
          && this.timerange.equals(that.timerange());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme over fields in declaration order. Null
    // strings add 0, and an empty Optional hashes to 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (time == null) ? 0 : time.hashCode();
    h$ *= 1000003;
    h$ ^= (dayOfWeek == null) ? 0 : dayOfWeek.hashCode();
    h$ *= 1000003;
    h$ ^= (dayOfMonth == null) ? 0 : dayOfMonth.hashCode();
    h$ *= 1000003;
    h$ ^= (timezone == null) ? 0 : timezone.hashCode();
    h$ *= 1000003;
    h$ ^= timerange.hashCode();
    return h$;
  }

  static final class Builder extends ReportFrequencyConfiguration.Builder {
    private String time;
    private String dayOfWeek;
    private String dayOfMonth;
    private String timezone;
    /**
     * Defaulting to empty is why build needs no missing-property check.
     */
    private Optional<TimeRange> timerange = Optional.empty();
    Builder() {
    }
    @Override
    public ReportFrequencyConfiguration.Builder time(@Nullable String time) {
      this.time = time;
      return this;
    }
    @Override
    public ReportFrequencyConfiguration.Builder dayOfWeek(@Nullable String dayOfWeek) {
      this.dayOfWeek = dayOfWeek;
      return this;
    }
    @Override
    public ReportFrequencyConfiguration.Builder dayOfMonth(@Nullable String dayOfMonth) {
      this.dayOfMonth = dayOfMonth;
      return this;
    }
    @Override
    public ReportFrequencyConfiguration.Builder timezone(@Nullable String timezone) {
      this.timezone = timezone;
      return this;
    }
    @Override
    public ReportFrequencyConfiguration.Builder timerange(Optional<TimeRange> timerange) {
      // Rejects null; callers with no range pass Optional.empty().
      if (timerange == null) {
        throw new NullPointerException("Null timerange");
      }
      this.timerange = timerange;
      return this;
    }
    @Override
    public ReportFrequencyConfiguration build() {
      // No format checks: any strings, such as "25:00" or an unknown weekday, are stored as given.
      return new AutoValue_ReportFrequencyConfiguration(
          this.time,
          this.dayOfWeek,
          this.dayOfMonth,
          this.timezone,
          this.timerange);
    }
  }

}
