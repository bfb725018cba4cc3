/*
 * Immutable PackRecord holding seven properties, made through Builder. The setters reject null
 * reference values, and build lists every property never set. equals and hashCode cover all seven
 * properties, so records built from the same values act as one key in sets and maps.
 */
package org.zennoren.plugins.illuminate.rest;

import java.util.List;

final class AutoValue_PackRecord extends PackRecord {

  private final String type;

  private final String packId;

  private final String title;

  private final String description;

  private final boolean enabled;

  private final boolean isCore;

  /**
   * Compared with List.equals, so the same requirements in a different order make records unequal.
   */
  private final List<String> requirements;

  /**
   * Reached only from Builder.build after its checks, so no field here is null.
   */
  private AutoValue_PackRecord(
      String type,
      String packId,
      String title,
      String description,
      boolean enabled,
      boolean isCore,
      List<String> requirements) {
    this.type = type;
    this.packId = packId;
    this.title = title;
    this.description = description;
    this.enabled = enabled;
    this.isCore = isCore;
    this.requirements = requirements;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public String packId() {
    return packId;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String description() {
    return description;
  }

  @Override
  public boolean enabled() {
    return enabled;
  }

  @Override
  public boolean isCore() {
    return isCore;
  }

  @Override
  public List<String> requirements() {
    return requirements;
  }

  @Override
  public String toString() {
    return "PackRecord{"
        + "type=" + type + ", "
        + "packId=" + packId + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "enabled=" + enabled + ", "
        + "isCore=" + isCore + ", "
        + "requirements=" + requirements
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    // Same instance: equal without comparing properties.
    if (o == this) {
      return true;
    }
    // Any PackRecord compares through its accessors, not only this class.
    if (o instanceof PackRecord) {
      PackRecord that = (PackRecord) o;
      return this.type.equals(that.type())
          && this.packId.equals(that.packId())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.enabled == that.enabled()
          && this.isCore == that.isCore()
          && this.requirements.equals(that.requirements());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property, multiplies by 1000003 and XORs in that property's hash,
    // so the order of properties affects the result; int overflow just wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= packId.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h$ ^= enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= isCore ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= requirements.hashCode();
    return h$;
  }

  static final class Builder extends PackRecord.Builder {
    private String type;
    private String packId;
    private String title;
    private String description;
    /**
     * Boxed so that null means never set, which build can tell apart from false.
     */
    private Boolean enabled;
    private Boolean isCore;
    private List<String> requirements;
    Builder() {
    }
    @Override
    public PackRecord.Builder type(String type) {
      // Null is refused at the setter, so the error points at the call that passed it.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public PackRecord.Builder packId(String packId) {
      if (packId == null) {
        throw new NullPointerException("Null packId");
      }
      this.packId = packId;
      return this;
    }
    @Override
    public PackRecord.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public PackRecord.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public PackRecord.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }
    @Override
    public PackRecord.Builder isCore(boolean isCore) {
      this.isCore = isCore;
      return this;
    }
    @Override
    public PackRecord.Builder requirements(List<String> requirements) {
      if (requirements == null) {
        throw new NullPointerException("Null requirements");
      }
      this.requirements = requirements;
      return this;
    }
    @Override
    public PackRecord build() {
      // Collects the names of unset properties, each after a space; a builder given no title and
      // no isCore throws "Missing required properties: title isCore".
      String missing = "";
      if (this.type == null) {
        missing += " type";
      }
      if (this.packId == null) {
        missing += " packId";
      }
      if (this.title == null) {
        missing += " title";
      }
      if (this.description == null) {
        missing += " description";
      }
      if (this.enabled == null) {
        missing += " enabled";
      }
      if (this.isCore == null) {
        missing += " isCore";
      }
      if (this.requirements == null) {
        missing += " requirements";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // enabled and isCore unbox here with no NullPointerException because build checked them
      // above.
      return new AutoValue_PackRecord(
          this.type,
          this.packId,
          this.title,
          this.description,
          this.enabled,
          this.isCore,
          this.requirements);
    }
  }

}
