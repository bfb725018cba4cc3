/*
 * Generated AutoValue implementation of MongoDBOverrideEntry. Its fields are immutable, its
 * accessors carry the snake_case Jackson names for writing JSON, and equals, hashCode and toString
 * work by value. Its builder also serves Jackson for reading. Only mappedDataAdapterId may be
 * null; dataAdapterId, key and value are checked for null when set and checked again in build().
 */
package org.zennoren.plugins.lookup.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_MongoDBOverrideEntry extends MongoDBOverrideEntry {

  private final String dataAdapterId;

  /**
   * The only optional property, so equals and hashCode each handle its null case explicitly.
   */
  @Nullable
  private final String mappedDataAdapterId;

  private final String key;

  private final String value;

  private AutoValue_MongoDBOverrideEntry(
      String dataAdapterId,
      @Nullable String mappedDataAdapterId,
      String key,
      String value) {
    this.dataAdapterId = dataAdapterId;
    this.mappedDataAdapterId = mappedDataAdapterId;
    this.key = key;
    this.value = value;
  }

  /**
   * The Jackson annotations on the accessors decide the property names used when an entry is
   * written out as JSON.
   */
  @JsonProperty("data_adapter_id")
  @Override
  public String dataAdapterId() {
    return dataAdapterId;
  }

  @JsonProperty("mapped_data_adapter_id")
  @Nullable
  @Override
  public String mappedDataAdapterId() {
    return mappedDataAdapterId;
  }

  @JsonProperty("key")
  @Override
  public String key() {
    return key;
  }

  @JsonProperty("value")
  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "MongoDBOverrideEntry{"
        + "dataAdapterId=" + dataAdapterId + ", "
        + "mappedDataAdapterId=" + mappedDataAdapterId + ", "
        + "key=" + key + ", "
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MongoDBOverrideEntry) {
      MongoDBOverrideEntry that = (MongoDBOverrideEntry) o;
      // Only mappedDataAdapterId gets a null-safe comparison. The other three fields cannot be
      // null after build(), so calling equals on them directly cannot throw.
      return this.dataAdapterId.equals(that.dataAdapterId())
          && (this.mappedDataAdapterId == null ? that.mappedDataAdapterId() == null : this.mappedDataAdapterId.equals(that.mappedDataAdapterId()))
          && this.key.equals(that.key())
          && this.value.equals(that.value());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= dataAdapterId.hashCode();
    h$ *= 1000003;
    // A null mappedDataAdapterId adds 0 to the hash, which agrees with equals treating two nulls
    // as equal.
    h$ ^= (mappedDataAdapterId == null) ? 0 : mappedDataAdapterId.hashCode();
    h$ *= 1000003;
    h$ ^= key.hashCode();
    h$ *= 1000003;
    h$ ^= value.hashCode();
    return h$;
  }

  static final class Builder extends MongoDBOverrideEntry.Builder {
    private String dataAdapterId;
    private String mappedDataAdapterId;
    private String key;
    private String value;
    Builder() {
    }
    @Override
    public MongoDBOverrideEntry.Builder dataAdapterId(String dataAdapterId) {
      if (dataAdapterId == null) {
        throw new NullPointerException("Null dataAdapterId");
      }
      this.dataAdapterId = dataAdapterId;
      return this;
    }
    @Override
    public MongoDBOverrideEntry.Builder mappedDataAdapterId(String mappedDataAdapterId) {
      // Unlike the other setters, this one accepts null. An explicit JSON null therefore leaves
      // the property null instead of failing.
      this.mappedDataAdapterId = mappedDataAdapterId;
      return this;
    }
    @Override
    public MongoDBOverrideEntry.Builder key(String key) {
      if (key == null) {
        throw new NullPointerException("Null key");
      }
      this.key = key;
      return this;
    }
    @Override
    public MongoDBOverrideEntry.Builder value(String value) {
      if (value == null) {
        throw new NullPointerException("Null value");
      }
      this.value = value;
      return this;
    }
    @Override
    public MongoDBOverrideEntry build() {
      // A field can only still be null here if its setter was never called, because the setters
      // reject null. For example, setting only key gives "Missing required properties:
      // dataAdapterId value".
      if (this.dataAdapterId == null
          || this.key == null
          || this.value == null) {
        StringBuilder missing = new StringBuilder();
        if (this.dataAdapterId == null) {
          missing.append(" dataAdapterId");
        }
        if (this.key == null) {
          missing.append(" key");
        }
        if (this.value == null) {
          missing.append(" value");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_MongoDBOverrideEntry(
          this.dataAdapterId,
          this.mappedDataAdapterId,
          this.key,
          this.value);
    }
  }

}
