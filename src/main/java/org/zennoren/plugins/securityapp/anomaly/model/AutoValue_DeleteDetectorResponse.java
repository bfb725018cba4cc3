/*
 * An immutable value type for the nine properties of a detector delete response, with Jackson
 * annotations that map each accessor to its JSON key. Values enter only through the nested
 * Builder. Its setters reject null at once, and build refuses to run until every property is set,
 * so every instance it creates has nine non-null fields. equals, hashCode and toString all use the
 * same nine fields in the same order, which keeps equality and hashing consistent.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The only constructor is private and is called only from Builder.build below, so the builder's
 * null checks are what guarantee that every field is set.
 */
final class AutoValue_DeleteDetectorResponse extends DeleteDetectorResponse {

  private final String id;

  private final String index;

  private final String type;

  private final Integer version;

  private final String result;

  private final Boolean forcedRefresh;

  private final Shards shards;

  private final Integer sequenceNumber;

  private final Integer primaryTerm;

  /**
   * Stores the arguments as given with no checks of its own; build has already confirmed that none
   * is null.
   */
  private AutoValue_DeleteDetectorResponse(
      String id,
      String index,
      String type,
      Integer version,
      String result,
      Boolean forcedRefresh,
      Shards shards,
      Integer sequenceNumber,
      Integer primaryTerm) {
    this.id = id;
    this.index = index;
    this.type = type;
    this.version = version;
    this.result = result;
    this.forcedRefresh = forcedRefresh;
    this.shards = shards;
    this.sequenceNumber = sequenceNumber;
    this.primaryTerm = primaryTerm;
  }

  @Override
  @JsonProperty(value = "_id")
  public String id() {
    return id;
  }

  @Override
  @JsonProperty(value = "_index")
  public String index() {
    return index;
  }

  @Override
  @JsonProperty(value = "_type")
  public String type() {
    return type;
  }

  @Override
  @JsonProperty(value = "_version")
  public Integer version() {
    return version;
  }

  @Override
  @JsonProperty(value = "result")
  public String result() {
    return result;
  }

  /**
   * Boolean rather than boolean keeps the field nullable inside the Builder, so an unset value can
   * be told apart from false.
   */
  @Override
  @JsonProperty(value = "forced_refresh")
  public Boolean forcedRefresh() {
    return forcedRefresh;
  }

  @Override
  @JsonProperty(value = "_shards")
  public Shards shards() {
    return shards;
  }

  @Override
  @JsonProperty(value = "_seq_no")
  public Integer sequenceNumber() {
    return sequenceNumber;
  }

  @Override
  @JsonProperty(value = "_primary_term")
  public Integer primaryTerm() {
    return primaryTerm;
  }

  /**
   * The text is prefixed with the abstract type's name, DeleteDetectorResponse, not this class's
   * name, and lists the fields in declaration order.
   */
  @Override
  public String toString() {
    return "DeleteDetectorResponse{"
        + "id=" + id + ", "
        + "index=" + index + ", "
        + "type=" + type + ", "
        + "version=" + version + ", "
        + "result=" + result + ", "
        + "forcedRefresh=" + forcedRefresh + ", "
        + "shards=" + shards + ", "
        + "sequenceNumber=" + sequenceNumber + ", "
        + "primaryTerm=" + primaryTerm
        + "}";
  }

  /**
   * Equality holds against any DeleteDetectorResponse, not only this class, because the other side
   * is read through its accessors. This object's own fields are never null, so calling equals on
   * them cannot throw.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DeleteDetectorResponse) {
      DeleteDetectorResponse that = (DeleteDetectorResponse) o;
      return this.id.equals(that.id())
          && this.index.equals(that.index())
          && this.type.equals(that.type())
          && this.version.equals(that.version())
          && this.result.equals(that.result())
          && this.forcedRefresh.equals(that.forcedRefresh())
          && this.shards.equals(that.shards())
          && this.sequenceNumber.equals(that.sequenceNumber())
          && this.primaryTerm.equals(that.primaryTerm());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For each field in declaration order the running value is multiplied by 1000003 and then
    // XORed with that field's hash, so the field order affects the result. Every field used by
    // equals appears here, which keeps equal objects hashing alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= index.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= result.hashCode();
    h$ *= 1000003;
    h$ ^= forcedRefresh.hashCode();
    h$ *= 1000003;
    h$ ^= shards.hashCode();
    h$ *= 1000003;
    h$ ^= sequenceNumber.hashCode();
    h$ *= 1000003;
    h$ ^= primaryTerm.hashCode();
    return h$;
  }

  /**
   * A mutable collector whose setters each return this for chaining. Calling a setter twice keeps
   * the last value.
   */
  static final class Builder extends DeleteDetectorResponse.Builder {
    private String id;
    private String index;
    private String type;
    private Integer version;
    private String result;
    private Boolean forcedRefresh;
    private Shards shards;
    private Integer sequenceNumber;
    private Integer primaryTerm;
    @Override
    public DeleteDetectorResponse.Builder id(String id) {
      // Each setter throws at once on null, naming the property, so a bad value fails at the call
      // that supplied it rather than later in build.
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder index(String index) {
      if (index == null) {
        throw new NullPointerException("Null index");
      }
      this.index = index;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder version(Integer version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder result(String result) {
      if (result == null) {
        throw new NullPointerException("Null result");
      }
      this.result = result;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder forcedRefresh(Boolean forcedRefresh) {
      if (forcedRefresh == null) {
        throw new NullPointerException("Null forcedRefresh");
      }
      this.forcedRefresh = forcedRefresh;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder shards(Shards shards) {
      if (shards == null) {
        throw new NullPointerException("Null shards");
      }
      this.shards = shards;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder sequenceNumber(Integer sequenceNumber) {
      if (sequenceNumber == null) {
        throw new NullPointerException("Null sequenceNumber");
      }
      this.sequenceNumber = sequenceNumber;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder primaryTerm(Integer primaryTerm) {
      if (primaryTerm == null) {
        throw new NullPointerException("Null primaryTerm");
      }
      this.primaryTerm = primaryTerm;
      return this;
    }
    @Override
    public DeleteDetectorResponse build() {
      // Appends the name of each unset property in declaration order, each preceded by a space.
      // For example, if version and primaryTerm were never set, the message reads "Missing
      // required properties: version primaryTerm".
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.index == null) {
        missing += " index";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (this.version == null) {
        missing += " version";
      }
      if (this.result == null) {
        missing += " result";
      }
      if (this.forcedRefresh == null) {
        missing += " forcedRefresh";
      }
      if (this.shards == null) {
        missing += " shards";
      }
      if (this.sequenceNumber == null) {
        missing += " sequenceNumber";
      }
      if (this.primaryTerm == null) {
        missing += " primaryTerm";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Reaching here means all nine values are non-null, which equals and hashCode rely on.
      return new AutoValue_DeleteDetectorResponse(
          this.id,
          this.index,
          this.type,
          this.version,
          this.result,
          this.forcedRefresh,
          this.shards,
          this.sequenceNumber,
          this.primaryTerm);
    }
  }

}
