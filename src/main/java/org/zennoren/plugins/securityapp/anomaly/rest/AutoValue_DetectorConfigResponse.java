/*
 * Implements DetectorConfigResponse: required id, name and enabled flag, and description and
 * status that may be null. Jackson writes it through the @JsonProperty accessors. The Builder
 * rejects null id and name as they are set, marks the enabled flag with a bit, and build() lists
 * every required property still missing. equals and hashCode treat a null description or status as
 * a value of its own, so two responses that both lack a status can still be equal.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_DetectorConfigResponse extends DetectorConfigResponse {

  private final String id;

  private final String name;

  /**
   * May be null, so it is checked before use in equals and hashCode.
   */
  @Nullable
  private final String description;

  @Nullable
  private final String status;

  /**
   * A primitive with no null, so the Builder needs the set$0 bit to know it was given.
   */
  private final boolean enabled;

  private AutoValue_DetectorConfigResponse(
      String id,
      String name,
      @Nullable String description,
      @Nullable String status,
      boolean enabled) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.status = status;
    this.enabled = enabled;
  }

  /**
   * These keys name the fields this class writes as JSON.
   */
  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("status")
  @Nullable
  @Override
  public String status() {
    return status;
  }

  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @Override
  public String toString() {
    return "DetectorConfigResponse{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "description=" + description + ", "
        + "status=" + status + ", "
        + "enabled=" + enabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorConfigResponse) {
      DetectorConfigResponse that = (DetectorConfigResponse) o;
      // A null description or status matches only another null; otherwise String.equals decides.
      return this.id.equals(that.id())
          && this.name.equals(that.name())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && this.enabled == that.enabled();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs the next field's hash; a null description or status
    // adds 0, so both nulls hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= (status == null) ? 0 : status.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 match Boolean.hashCode for true and false.
    h$ ^= enabled ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends DetectorConfigResponse.Builder {
    private String id;
    private String name;
    private String description;
    private String status;
    private boolean enabled;
    /**
     * Bit 1 is set by enabled(...), so enabled(false) still counts as given.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public DetectorConfigResponse.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public DetectorConfigResponse.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    /**
     * No null check, because description and status are optional and may stay null.
     */
    @Override
    public DetectorConfigResponse.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public DetectorConfigResponse.Builder status(String status) {
      this.status = status;
      return this;
    }
    @Override
    public DetectorConfigResponse.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public DetectorConfigResponse build() {
      // With id and enabled set but name missing, the message is "Missing required properties:
      // name"; description and status are never checked.
      if (set$0 != 1
          || this.id == null
          || this.name == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.name == null) {
          missing.append(" name");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" enabled");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorConfigResponse(
          this.id,
          this.name,
          this.description,
          this.status,
          this.enabled);
    }
  }

}
