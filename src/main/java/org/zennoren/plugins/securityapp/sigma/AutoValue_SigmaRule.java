/*
 * Holds a parsed Sigma rule. Title, log source and detection are required; id, status, author,
 * description, level, false positives, references, tags and date are optional. The builder rejects
 * null for each required value when it is set, and build() throws if any required value was never
 * set, so every instance holds all three. Optional values pass through as given, null included,
 * and equals and hashCode cover all twelve values.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;
import org.joda.time.DateTime;

final class AutoValue_SigmaRule extends SigmaRule {

  private final String title;

  private final LogSource logSource;

  private final Detection detection;

  @Nullable
  private final String id;

  @Nullable
  private final SigmaRule.Status status;

  @Nullable
  private final String author;

  @Nullable
  private final String description;

  @Nullable
  private final SigmaRule.Level level;

  @Nullable
  private final List<String> falsePositives;

  @Nullable
  private final List<String> references;

  @Nullable
  private final List<String> tags;

  @Nullable
  private final DateTime date;

  /**
   * Only the builder calls this constructor, after build() has checked the required values.
   */
  private AutoValue_SigmaRule(
      String title,
      LogSource logSource,
      Detection detection,
      @Nullable String id,
      @Nullable SigmaRule.Status status,
      @Nullable String author,
      @Nullable String description,
      @Nullable SigmaRule.Level level,
      @Nullable List<String> falsePositives,
      @Nullable List<String> references,
      @Nullable List<String> tags,
      @Nullable DateTime date) {
    this.title = title;
    this.logSource = logSource;
    this.detection = detection;
    this.id = id;
    this.status = status;
    this.author = author;
    this.description = description;
    this.level = level;
    this.falsePositives = falsePositives;
    this.references = references;
    this.tags = tags;
    this.date = date;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  /**
   * Bound to "logsource", all in lower case, while the Java accessor is logSource.
   */
  @JsonProperty("logsource")
  @Override
  public LogSource logSource() {
    return logSource;
  }

  @JsonProperty("detection")
  @Override
  public Detection detection() {
    return detection;
  }

  @JsonProperty("id")
  @Nullable
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("status")
  @Nullable
  @Override
  public SigmaRule.Status status() {
    return status;
  }

  @JsonProperty("author")
  @Nullable
  @Override
  public String author() {
    return author;
  }

  @JsonProperty("description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("level")
  @Nullable
  @Override
  public SigmaRule.Level level() {
    return level;
  }

  /**
   * Bound to "falsepositives", all in lower case, while the Java accessor is falsePositives.
   */
  @JsonProperty("falsepositives")
  @Nullable
  @Override
  public List<String> falsePositives() {
    return falsePositives;
  }

  @JsonProperty("references")
  @Nullable
  @Override
  public List<String> references() {
    return references;
  }

  @JsonProperty("tags")
  @Nullable
  @Override
  public List<String> tags() {
    return tags;
  }

  @JsonProperty("date")
  @Nullable
  @Override
  public DateTime date() {
    return date;
  }

  @Override
  public String toString() {
    // All twelve values are printed in declaration order, with null ones shown as "null".
    return "SigmaRule{"
        + "title=" + title + ", "
        + "logSource=" + logSource + ", "
        + "detection=" + detection + ", "
        + "id=" + id + ", "
        + "status=" + status + ", "
        + "author=" + author + ", "
        + "description=" + description + ", "
        + "level=" + level + ", "
        + "falsePositives=" + falsePositives + ", "
        + "references=" + references + ", "
        + "tags=" + tags + ", "
        + "date=" + date
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SigmaRule) {
      SigmaRule that = (SigmaRule) o;
      // Required values are compared directly, while optional ones match when both sides are null
      // or both are equal. The detection and logSource checks rely on those types' own equals.
      return this.title.equals(that.title())
          && this.logSource.equals(that.logSource())
          && this.detection.equals(that.detection())
          && (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && (this.author == null ? that.author() == null : this.author.equals(that.author()))
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && (this.level == null ? that.level() == null : this.level.equals(that.level()))
          && (this.falsePositives == null ? that.falsePositives() == null : this.falsePositives.equals(that.falsePositives()))
          && (this.references == null ? that.references() == null : this.references.equals(that.references()))
          && (this.tags == null ? that.tags() == null : this.tags.equals(that.tags()))
          && (this.date == null ? that.date() == null : this.date.equals(that.date()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each of the twelve values in declaration order is handled the same way: multiply by 1000003,
    // then XOR in the value's hash, using 0 for null. Reordering these steps changes every hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= logSource.hashCode();
    h$ *= 1000003;
    h$ ^= detection.hashCode();
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= (status == null) ? 0 : status.hashCode();
    h$ *= 1000003;
    h$ ^= (author == null) ? 0 : author.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= (level == null) ? 0 : level.hashCode();
    h$ *= 1000003;
    h$ ^= (falsePositives == null) ? 0 : falsePositives.hashCode();
    h$ *= 1000003;
    h$ ^= (references == null) ? 0 : references.hashCode();
    h$ *= 1000003;
    h$ ^= (tags == null) ? 0 : tags.hashCode();
    h$ *= 1000003;
    h$ ^= (date == null) ? 0 : date.hashCode();
    return h$;
  }

  /**
   * Fields start as null, which build() uses to tell an unset required value from a set one. No
   * separate flags are needed because none of the values is primitive.
   */
  static final class Builder extends SigmaRule.Builder {
    private String title;
    private LogSource logSource;
    private Detection detection;
    private String id;
    private SigmaRule.Status status;
    private String author;
    private String description;
    private SigmaRule.Level level;
    private List<String> falsePositives;
    private List<String> references;
    private List<String> tags;
    private DateTime date;
    Builder() {
    }
    @Override
    public SigmaRule.Builder title(String title) {
      // Fails at once on null, so the error points at the calling setter rather than at build().
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public SigmaRule.Builder logSource(LogSource logSource) {
      if (logSource == null) {
        throw new NullPointerException("Null logSource");
      }
      this.logSource = logSource;
      return this;
    }
    @Override
    public SigmaRule.Builder detection(Detection detection) {
      if (detection == null) {
        throw new NullPointerException("Null detection");
      }
      this.detection = detection;
      return this;
    }
    @Override
    public SigmaRule.Builder id(String id) {
      // Optional values are stored without checks, and a later call replaces an earlier one.
      this.id = id;
      return this;
    }
    @Override
    public SigmaRule.Builder status(SigmaRule.Status status) {
      this.status = status;
      return this;
    }
    @Override
    public SigmaRule.Builder author(String author) {
      this.author = author;
      return this;
    }
    @Override
    public SigmaRule.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public SigmaRule.Builder level(SigmaRule.Level level) {
      this.level = level;
      return this;
    }
    @Override
    public SigmaRule.Builder falsePositives(List<String> falsePositives) {
      this.falsePositives = falsePositives;
      return this;
    }
    @Override
    public SigmaRule.Builder references(List<String> references) {
      this.references = references;
      return this;
    }
    @Override
    public SigmaRule.Builder tags(List<String> tags) {
      this.tags = tags;
      return this;
    }
    @Override
    public SigmaRule.Builder date(DateTime date) {
      this.date = date;
      return this;
    }
    @Override
    public SigmaRule build() {
      // Example: a builder with only title set throws "Missing required properties: logSource
      // detection", listing every missing value in one message.
      if (this.title == null
          || this.logSource == null
          || this.detection == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.logSource == null) {
          missing.append(" logSource");
        }
        if (this.detection == null) {
          missing.append(" detection");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Lists and other values are handed over as given without copying, so a list that its owner
      // changes later also changes inside the rule.
      return new AutoValue_SigmaRule(
          this.title,
          this.logSource,
          this.detection,
          this.id,
          this.status,
          this.author,
          this.description,
          this.level,
          this.falsePositives,
          this.references,
          this.tags,
          this.date);
    }
  }

}
