/*
 * Generated AutoValue implementation of IlluminateStatus: an immutable pair of flags. Its builder
 * must receive both flags, and equals, hashCode and toString work on the two values.
 */
package org.zennoren.plugins.illuminate.status;


final class AutoValue_IlluminateStatus extends IlluminateStatus {

  private final boolean deprecatedIlluminateEnabled;

  private final boolean illuminateEnabled;

  private AutoValue_IlluminateStatus(
      boolean deprecatedIlluminateEnabled,
      boolean illuminateEnabled) {
    this.deprecatedIlluminateEnabled = deprecatedIlluminateEnabled;
    this.illuminateEnabled = illuminateEnabled;
  }

  @Override
  public boolean deprecatedIlluminateEnabled() {
    return deprecatedIlluminateEnabled;
  }

  @Override
  public boolean illuminateEnabled() {
    return illuminateEnabled;
  }

  @Override
  public String toString() {
    return "IlluminateStatus{"
        + "deprecatedIlluminateEnabled=" + deprecatedIlluminateEnabled + ", "
        + "illuminateEnabled=" + illuminateEnabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any IlluminateStatus and reads the other side through its accessors, so it does not
    // rely on the other object being this generated class.
    if (o instanceof IlluminateStatus) {
      IlluminateStatus that = (IlluminateStatus) o;
      return this.deprecatedIlluminateEnabled == that.deprecatedIlluminateEnabled()
          && this.illuminateEnabled == that.illuminateEnabled();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false. Before each field is
    // XORed in, the running value is multiplied by 1000003.
    h$ ^= deprecatedIlluminateEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= illuminateEnabled ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends IlluminateStatus.Builder {
    /**
     * Boxed Boolean fields let null mean "not yet set", so build() can tell a flag set to false
     * apart from one that was never given.
     */
    private Boolean deprecatedIlluminateEnabled;
    private Boolean illuminateEnabled;
    Builder() {
    }
    @Override
    public IlluminateStatus.Builder deprecatedIlluminateEnabled(boolean deprecatedIlluminateEnabled) {
      this.deprecatedIlluminateEnabled = deprecatedIlluminateEnabled;
      return this;
    }
    @Override
    public IlluminateStatus.Builder illuminateEnabled(boolean illuminateEnabled) {
      this.illuminateEnabled = illuminateEnabled;
      return this;
    }
    @Override
    public IlluminateStatus build() {
      // Collects the name of every unset flag so that one exception reports all of them. For
      // example, with only illuminateEnabled set the message is "Missing required properties:
      // deprecatedIlluminateEnabled".
      String missing = "";
      if (this.deprecatedIlluminateEnabled == null) {
        missing += " deprecatedIlluminateEnabled";
      }
      if (this.illuminateEnabled == null) {
        missing += " illuminateEnabled";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_IlluminateStatus(
          this.deprecatedIlluminateEnabled,
          this.illuminateEnabled);
    }
  }

}
