/*
 * Gives ArchiveConfig its concrete immutable form. A Builder collects the thirteen properties, and
 * build() refuses to continue while any required one is missing; only then does it call the
 * private constructor, so every instance holds non-null references. toBuilder() copies an instance
 * back into a Builder for edits. equals, hashCode and toString cover all thirteen properties in
 * one fixed order, and the @JsonProperty names on the accessors are the JSON fields Jackson
 * writes.
 */
package org.zennoren.plugins.archive.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;
import org.zennoren.plugins.archive.segment.checksum.Checksum;
import org.zennoren.plugins.archive.segment.compression.CompressionType;

/**
 * The class is final and its constructor private, so instances come only from Builder.build().
 */
final class AutoValue_ArchiveConfig extends ArchiveConfig {

  private final String archivePath;

  private final long maxSegmentSize;

  private final String segmentFilenamePrefix;

  private final CompressionType segmentCompressionType;

  private final String metadataFilename;

  private final long histogramBucketSize;

  private final int restoreIndexBatchSize;

  /**
   * Never null, because build() puts an empty set in place when no streams were given. As an
   * ImmutableSet it holds no duplicate stream names.
   */
  private final ImmutableSet<String> excludedStreams;

  private final Checksum.Type segmentChecksumType;

  private final String backendId;

  private final int failureThreshold;

  private final int retentionTime;

  private final boolean restrictToLeader;

  /**
   * Stores its arguments without checks. build() is the only caller and has already rejected
   * missing values.
   */
  private AutoValue_ArchiveConfig(
      String archivePath,
      long maxSegmentSize,
      String segmentFilenamePrefix,
      CompressionType segmentCompressionType,
      String metadataFilename,
      long histogramBucketSize,
      int restoreIndexBatchSize,
      ImmutableSet<String> excludedStreams,
      Checksum.Type segmentChecksumType,
      String backendId,
      int failureThreshold,
      int retentionTime,
      boolean restrictToLeader) {
    this.archivePath = archivePath;
    this.maxSegmentSize = maxSegmentSize;
    this.segmentFilenamePrefix = segmentFilenamePrefix;
    this.segmentCompressionType = segmentCompressionType;
    this.metadataFilename = metadataFilename;
    this.histogramBucketSize = histogramBucketSize;
    this.restoreIndexBatchSize = restoreIndexBatchSize;
    this.excludedStreams = excludedStreams;
    this.segmentChecksumType = segmentChecksumType;
    this.backendId = backendId;
    this.failureThreshold = failureThreshold;
    this.retentionTime = retentionTime;
    this.restrictToLeader = restrictToLeader;
  }

  /**
   * Although deprecated, the archive path stays required: build() fails without it, and it takes
   * part in equals and hashCode.
   */
  @JsonProperty("archive_path")
  @Deprecated
  @Override
  public String archivePath() {
    return archivePath;
  }

  @JsonProperty("max_segment_size")
  @Override
  public long maxSegmentSize() {
    return maxSegmentSize;
  }

  @JsonProperty("segment_filename_prefix")
  @Override
  public String segmentFilenamePrefix() {
    return segmentFilenamePrefix;
  }

  @JsonProperty("segment_compression_type")
  @Override
  public CompressionType segmentCompressionType() {
    return segmentCompressionType;
  }

  @JsonProperty("metadata_filename")
  @Override
  public String metadataFilename() {
    return metadataFilename;
  }

  @JsonProperty("histogram_bucket_size")
  @Override
  public long histogramBucketSize() {
    return histogramBucketSize;
  }

  @JsonProperty("restore_index_batch_size")
  @Override
  public int restoreIndexBatchSize() {
    return restoreIndexBatchSize;
  }

  @JsonProperty("excluded_streams")
  @Override
  public ImmutableSet<String> excludedStreams() {
    return excludedStreams;
  }

  @JsonProperty("segment_checksum_type")
  @Override
  public Checksum.Type segmentChecksumType() {
    return segmentChecksumType;
  }

  @JsonProperty("backend_id")
  @Override
  public String backendId() {
    return backendId;
  }

  /**
   * The JSON name is archive_failure_threshold, not failure_threshold, which matches the field
   * name in the version-4 DTO.
   */
  @JsonProperty("archive_failure_threshold")
  @Override
  public int failureThreshold() {
    return failureThreshold;
  }

  @JsonProperty("retention_time")
  @Override
  public int retentionTime() {
    return retentionTime;
  }

  @JsonProperty("restrict_to_leader")
  @Override
  public boolean restrictToLeader() {
    return restrictToLeader;
  }

  /**
   * Prints every property in declaration order, the deprecated archive path included.
   */
  @Override
  public String toString() {
    return "ArchiveConfig{"
        + "archivePath=" + archivePath + ", "
        + "maxSegmentSize=" + maxSegmentSize + ", "
        + "segmentFilenamePrefix=" + segmentFilenamePrefix + ", "
        + "segmentCompressionType=" + segmentCompressionType + ", "
        + "metadataFilename=" + metadataFilename + ", "
        + "histogramBucketSize=" + histogramBucketSize + ", "
        + "restoreIndexBatchSize=" + restoreIndexBatchSize + ", "
        + "excludedStreams=" + excludedStreams + ", "
        + "segmentChecksumType=" + segmentChecksumType + ", "
        + "backendId=" + backendId + ", "
        + "failureThreshold=" + failureThreshold + ", "
        + "retentionTime=" + retentionTime + ", "
        + "restrictToLeader=" + restrictToLeader
        + "}";
  }

  /**
   * Accepts any ArchiveConfig, not only this class, and reads the other side through its
   * accessors.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ArchiveConfig) {
      ArchiveConfig that = (ArchiveConfig) o;
      // The reference fields of this side are never null, so calling equals on them cannot throw.
      // excludedStreams compares by set equality, so the order of streams is irrelevant.
      return this.archivePath.equals(that.archivePath())
          && this.maxSegmentSize == that.maxSegmentSize()
          && this.segmentFilenamePrefix.equals(that.segmentFilenamePrefix())
          && this.segmentCompressionType.equals(that.segmentCompressionType())
          && this.metadataFilename.equals(that.metadataFilename())
          && this.histogramBucketSize == that.histogramBucketSize()
          && this.restoreIndexBatchSize == that.restoreIndexBatchSize()
          && this.excludedStreams.equals(that.excludedStreams())
          && this.segmentChecksumType.equals(that.segmentChecksumType())
          && this.backendId.equals(that.backendId())
          && this.failureThreshold == that.failureThreshold()
          && this.retentionTime == that.retentionTime()
          && this.restrictToLeader == that.restrictToLeader();
    }
    return false;
  }

  /**
   * Folds each property in as h = (h * 1000003) ^ value, in the same order equals uses, so equal
   * configs give equal hashes.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= archivePath.hashCode();
    h$ *= 1000003;
    // A long is reduced to an int by XOR of its high and low halves, as Long.hashCode does. For
    // example, 2^32 + 5 gives 1 ^ 5 = 4.
    h$ ^= (int) ((maxSegmentSize >>> 32) ^ maxSegmentSize);
    h$ *= 1000003;
    h$ ^= segmentFilenamePrefix.hashCode();
    h$ *= 1000003;
    h$ ^= segmentCompressionType.hashCode();
    h$ *= 1000003;
    h$ ^= metadataFilename.hashCode();
    h$ *= 1000003;
    h$ ^= (int) ((histogramBucketSize >>> 32) ^ histogramBucketSize);
    h$ *= 1000003;
    h$ ^= restoreIndexBatchSize;
    h$ *= 1000003;
    h$ ^= excludedStreams.hashCode();
    h$ *= 1000003;
    h$ ^= segmentChecksumType.hashCode();
    h$ *= 1000003;
    h$ ^= backendId.hashCode();
    h$ *= 1000003;
    h$ ^= failureThreshold;
    h$ *= 1000003;
    h$ ^= retentionTime;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h$ ^= restrictToLeader ? 1231 : 1237;
    return h$;
  }

  /**
   * Returns a new Builder preloaded with this instance's values. Edits to it leave this instance
   * unchanged.
   */
  @Override
  public ArchiveConfig.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * A mutable builder with no synchronization. A reference property counts as missing while it is
   * null. Primitive properties are tracked in set$0, because their zero default can't be told
   * apart from a real zero.
   */
  static final class Builder extends ArchiveConfig.Builder {
    private String archivePath;
    private long maxSegmentSize;
    private String segmentFilenamePrefix;
    private CompressionType segmentCompressionType;
    private String metadataFilename;
    private long histogramBucketSize;
    private int restoreIndexBatchSize;
    /**
     * Only one of the next two fields holds the streams at a time: the plain set after copying
     * from a source, or this builder once excludedStreamsBuilder() has been called.
     */
    private ImmutableSet.Builder<String> excludedStreamsBuilder$;
    private ImmutableSet<String> excludedStreams;
    private Checksum.Type segmentChecksumType;
    private String backendId;
    private int failureThreshold;
    private int retentionTime;
    private boolean restrictToLeader;
    /**
     * Holds one bit for each primitive property: 1 maxSegmentSize, 2 histogramBucketSize, 4
     * restoreIndexBatchSize, 8 failureThreshold, 0x10 retentionTime and 0x20 restrictToLeader.
     * 0x3f means all six are set.
     */
    private byte set$0;
    /**
     * Starts empty. Every property except the excluded streams must be set before build()
     * succeeds.
     */
    Builder() {
    }
    /**
     * Copies every value from a built config. All six flags are then marked set, so build()
     * succeeds with no further calls.
     */
    private Builder(ArchiveConfig source) {
      this.archivePath = source.archivePath();
      this.maxSegmentSize = source.maxSegmentSize();
      this.segmentFilenamePrefix = source.segmentFilenamePrefix();
      this.segmentCompressionType = source.segmentCompressionType();
      this.metadataFilename = source.metadataFilename();
      this.histogramBucketSize = source.histogramBucketSize();
      this.restoreIndexBatchSize = source.restoreIndexBatchSize();
      this.excludedStreams = source.excludedStreams();
      this.segmentChecksumType = source.segmentChecksumType();
      this.backendId = source.backendId();
      this.failureThreshold = source.failureThreshold();
      this.retentionTime = source.retentionTime();
      this.restrictToLeader = source.restrictToLeader();
      set$0 = (byte) 0x3f;
    }
    /**
     * Null is rejected at once. A reference property can therefore only be missing if its setter
     * was never called.
     */
    @Override
    public ArchiveConfig.Builder archivePath(String archivePath) {
      if (archivePath == null) {
        throw new NullPointerException("Null archivePath");
      }
      this.archivePath = archivePath;
      return this;
    }
    /**
     * Any long is accepted, zero and negatives included. The flag only records that a value was
     * given.
     */
    @Override
    public ArchiveConfig.Builder maxSegmentSize(long maxSegmentSize) {
      this.maxSegmentSize = maxSegmentSize;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public ArchiveConfig.Builder segmentFilenamePrefix(String segmentFilenamePrefix) {
      if (segmentFilenamePrefix == null) {
        throw new NullPointerException("Null segmentFilenamePrefix");
      }
      this.segmentFilenamePrefix = segmentFilenamePrefix;
      return this;
    }
    @Override
    public ArchiveConfig.Builder segmentCompressionType(CompressionType segmentCompressionType) {
      if (segmentCompressionType == null) {
        throw new NullPointerException("Null segmentCompressionType");
      }
      this.segmentCompressionType = segmentCompressionType;
      return this;
    }
    @Override
    public ArchiveConfig.Builder metadataFilename(String metadataFilename) {
      if (metadataFilename == null) {
        throw new NullPointerException("Null metadataFilename");
      }
      this.metadataFilename = metadataFilename;
      return this;
    }
    @Override
    public ArchiveConfig.Builder histogramBucketSize(long histogramBucketSize) {
      this.histogramBucketSize = histogramBucketSize;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public ArchiveConfig.Builder restoreIndexBatchSize(int restoreIndexBatchSize) {
      this.restoreIndexBatchSize = restoreIndexBatchSize;
      set$0 |= (byte) 4;
      return this;
    }
    /**
     * On first use, moves the current set into a builder, so added streams extend the copied ones
     * instead of replacing them. Later calls return the same builder. For example, a source with
     * {a} plus an added {b} builds {a, b}.
     */
    @Override
    ImmutableSet.Builder<String> excludedStreamsBuilder() {
      if (excludedStreamsBuilder$ == null) {
        if (excludedStreams == null) {
          excludedStreamsBuilder$ = ImmutableSet.builder();
        } else {
          excludedStreamsBuilder$ = ImmutableSet.builder();
          excludedStreamsBuilder$.addAll(excludedStreams);
          // Cleared so that build() takes the builder's contents and the two holders can never
          // disagree.
          excludedStreams = null;
        }
      }
      return excludedStreamsBuilder$;
    }
    @Override
    public ArchiveConfig.Builder segmentChecksumType(Checksum.Type segmentChecksumType) {
      if (segmentChecksumType == null) {
        throw new NullPointerException("Null segmentChecksumType");
      }
      this.segmentChecksumType = segmentChecksumType;
      return this;
    }
    @Override
    public ArchiveConfig.Builder backendId(String backendId) {
      if (backendId == null) {
        throw new NullPointerException("Null backendId");
      }
      this.backendId = backendId;
      return this;
    }
    @Override
    public ArchiveConfig.Builder failureThreshold(int failureThreshold) {
      this.failureThreshold = failureThreshold;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    public ArchiveConfig.Builder retentionTime(int retentionTime) {
      this.retentionTime = retentionTime;
      set$0 |= (byte) 0x10;
      return this;
    }
    @Override
    public ArchiveConfig.Builder restrictToLeader(boolean restrictToLeader) {
      this.restrictToLeader = restrictToLeader;
      set$0 |= (byte) 0x20;
      return this;
    }
    /**
     * Finishes the excluded streams first, so an unset stream list never counts as missing.
     */
    @Override
    public ArchiveConfig build() {
      if (excludedStreamsBuilder$ != null) {
        this.excludedStreams = excludedStreamsBuilder$.build();
      } else if (this.excludedStreams == null) {
        // When no streams were given and none were copied, the config excludes no streams.
        this.excludedStreams = ImmutableSet.of();
      }
      // Fails when any primitive flag is unset or any required reference is null.
      if (set$0 != 0x3f
          || this.archivePath == null
          || this.segmentFilenamePrefix == null
          || this.segmentCompressionType == null
          || this.metadataFilename == null
          || this.segmentChecksumType == null
          || this.backendId == null) {
        // Lists every missing property in declaration order, not just the first. For example,
        // set$0 of 0x0f with all references present gives "Missing required properties:
        // retentionTime restrictToLeader".
        StringBuilder missing = new StringBuilder();
        if (this.archivePath == null) {
          missing.append(" archivePath");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" maxSegmentSize");
        }
        if (this.segmentFilenamePrefix == null) {
          missing.append(" segmentFilenamePrefix");
        }
        if (this.segmentCompressionType == null) {
          missing.append(" segmentCompressionType");
        }
        if (this.metadataFilename == null) {
          missing.append(" metadataFilename");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" histogramBucketSize");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" restoreIndexBatchSize");
        }
        if (this.segmentChecksumType == null) {
          missing.append(" segmentChecksumType");
        }
        if (this.backendId == null) {
          missing.append(" backendId");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" failureThreshold");
        }
        if ((set$0 & 0x10) == 0) {
          missing.append(" retentionTime");
        }
        if ((set$0 & 0x20) == 0) {
          missing.append(" restrictToLeader");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ArchiveConfig(
          this.archivePath,
          this.maxSegmentSize,
          this.segmentFilenamePrefix,
          this.segmentCompressionType,
          this.metadataFilename,
          this.histogramBucketSize,
          this.restoreIndexBatchSize,
          this.excludedStreams,
          this.segmentChecksumType,
          this.backendId,
          this.failureThreshold,
          this.retentionTime,
          this.restrictToLeader);
    }
  }

}
