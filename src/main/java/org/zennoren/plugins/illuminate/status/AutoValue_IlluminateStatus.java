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
    h$ ^= deprecatedIlluminateEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= illuminateEnabled ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends IlluminateStatus.Builder {
    private boolean deprecatedIlluminateEnabled;
    private boolean illuminateEnabled;
    private byte set$0;
    Builder() {
    }
    @Override
    public IlluminateStatus.Builder deprecatedIlluminateEnabled(boolean deprecatedIlluminateEnabled) {
      this.deprecatedIlluminateEnabled = deprecatedIlluminateEnabled;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public IlluminateStatus.Builder illuminateEnabled(boolean illuminateEnabled) {
      this.illuminateEnabled = illuminateEnabled;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public IlluminateStatus build() {
      if (set$0 != 3) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" deprecatedIlluminateEnabled");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" illuminateEnabled");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_IlluminateStatus(
          this.deprecatedIlluminateEnabled,
          this.illuminateEnabled);
    }
  }

}
