/*
 * Holds the id of a detector configuration and an enabled flag, with value equality and a readable
 * string form. The constructor is private, so instances come from the nested builder. Each builder
 * setter fills one field, and build() copies both fields into a new instance once both have been
 * given.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_DetectorConfigUpdateRequest extends DetectorConfigUpdateRequest {

  private final String id;

  private final boolean enabled;

  private AutoValue_DetectorConfigUpdateRequest(
      String id,
      boolean enabled) {
    this.id = id;
    this.enabled = enabled;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @Override
  public String toString() {
    return "DetectorConfigUpdateRequest{"
        + "id=" + id + ", "
        + "enabled=" + enabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorConfigUpdateRequest) {
      DetectorConfigUpdateRequest that = (DetectorConfigUpdateRequest) o;
      // This compares against any DetectorConfigUpdateRequest through its accessors, so equality
      // holds across implementations of the abstract type. id needs no null check here because
      // build() refuses a missing id.
      return this.id.equals(that.id())
          && this.enabled == that.enabled();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h$ ^= enabled ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends DetectorConfigUpdateRequest.Builder {
    private String id;
    private boolean enabled;
    /**
     * Bit 1 records that enabled() was called, because a primitive boolean has no null to mark it
     * as unset.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public DetectorConfigUpdateRequest.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public DetectorConfigUpdateRequest.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public DetectorConfigUpdateRequest build() {
      // Both checks run before anything is built. With only id set, set$0 is 0 and the message
      // reads "Missing required properties: enabled". With nothing set, it lists " id enabled".
      if (set$0 != 1
          || this.id == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" enabled");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorConfigUpdateRequest(
          this.id,
          this.enabled);
    }
  }

}
