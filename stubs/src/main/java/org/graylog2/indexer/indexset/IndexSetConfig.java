// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.indexset;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.ZonedDateTime;
import java.util.Optional;

import org.graylog2.indexer.retention.strategies.RetentionStrategyConfig;
import org.graylog2.indexer.rotation.strategies.RotationStrategyConfig;
import org.joda.time.Duration;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/** The stored settings of an index set. */
public class IndexSetConfig {
    private final String id;
    private final String title;
    private final String description;
    private final String indexTemplateType;
    private final String indexTemplateName;
    private final boolean isWritable;
    private final Boolean isRegular;
    private final String indexPrefix;
    private final int shards;
    private final int replicas;
    private final String rotationStrategyClass;
    private final RotationStrategyConfig rotationStrategy;
    private final String retentionStrategyClass;
    private final RetentionStrategyConfig retentionStrategy;
    private final ZonedDateTime creationDate;
    private final String indexAnalyzer;
    private final boolean indexOptimizationDisabled;
    private final int indexOptimizationMaxNumSegments;
    private final Duration fieldTypeRefreshInterval;

    @JsonCreator
    public IndexSetConfig(@JsonProperty("id") @Id @ObjectId String id,
                          @JsonProperty("title") String title,
                          @JsonProperty("description") String description,
                          @JsonProperty("index_template_type") String indexTemplateType,
                          @JsonProperty("index_template_name") String indexTemplateName,
                          @JsonProperty("writable") boolean isWritable,
                          @JsonProperty("regular") Boolean isRegular,
                          @JsonProperty("index_prefix") String indexPrefix,
                          @JsonProperty("shards") int shards,
                          @JsonProperty("replicas") int replicas,
                          @JsonProperty("rotation_strategy_class") String rotationStrategyClass,
                          @JsonProperty("rotation_strategy") RotationStrategyConfig rotationStrategy,
                          @JsonProperty("retention_strategy_class") String retentionStrategyClass,
                          @JsonProperty("retention_strategy") RetentionStrategyConfig retentionStrategy,
                          @JsonProperty("creation_date") ZonedDateTime creationDate,
                          @JsonProperty("index_analyzer") String indexAnalyzer,
                          @JsonProperty("index_optimization_disabled") boolean indexOptimizationDisabled,
                          @JsonProperty("index_optimization_max_num_segments") int indexOptimizationMaxNumSegments,
                          @JsonProperty("field_type_refresh_interval") Duration fieldTypeRefreshInterval) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.indexTemplateType = indexTemplateType;
        this.indexTemplateName = indexTemplateName;
        this.isWritable = isWritable;
        this.isRegular = isRegular;
        this.indexPrefix = indexPrefix;
        this.shards = shards;
        this.replicas = replicas;
        this.rotationStrategyClass = rotationStrategyClass;
        this.rotationStrategy = rotationStrategy;
        this.retentionStrategyClass = retentionStrategyClass;
        this.retentionStrategy = retentionStrategy;
        this.creationDate = creationDate;
        this.indexAnalyzer = indexAnalyzer;
        this.indexOptimizationDisabled = indexOptimizationDisabled;
        this.indexOptimizationMaxNumSegments = indexOptimizationMaxNumSegments;
        this.fieldTypeRefreshInterval = fieldTypeRefreshInterval;
    }

    @JsonProperty("id")
    @Id
    @ObjectId
    public String id() {
        return id;
    }

    @JsonProperty("title")
    public String title() {
        return title;
    }

    @JsonProperty("description")
    public String description() {
        return description;
    }

    @JsonProperty("index_template_type")
    public Optional<String> indexTemplateType() {
        return Optional.ofNullable(indexTemplateType);
    }

    @JsonProperty("index_template_name")
    public String indexTemplateName() {
        return indexTemplateName;
    }

    @JsonProperty("writable")
    public boolean isWritable() {
        return isWritable;
    }

    @JsonProperty("regular")
    public Optional<Boolean> isRegular() {
        return Optional.ofNullable(isRegular);
    }

    @JsonProperty("index_prefix")
    public String indexPrefix() {
        return indexPrefix;
    }

    @JsonProperty("shards")
    public int shards() {
        return shards;
    }

    @JsonProperty("replicas")
    public int replicas() {
        return replicas;
    }

    @JsonProperty("rotation_strategy_class")
    public String rotationStrategyClass() {
        return rotationStrategyClass;
    }

    @JsonProperty("rotation_strategy")
    public RotationStrategyConfig rotationStrategy() {
        return rotationStrategy;
    }

    @JsonProperty("retention_strategy_class")
    public String retentionStrategyClass() {
        return retentionStrategyClass;
    }

    @JsonProperty("retention_strategy")
    public RetentionStrategyConfig retentionStrategy() {
        return retentionStrategy;
    }

    @JsonProperty("creation_date")
    public ZonedDateTime creationDate() {
        return creationDate;
    }

    @JsonProperty("index_analyzer")
    public String indexAnalyzer() {
        return indexAnalyzer;
    }

    @JsonProperty("index_optimization_disabled")
    public boolean indexOptimizationDisabled() {
        return indexOptimizationDisabled;
    }

    @JsonProperty("index_optimization_max_num_segments")
    public int indexOptimizationMaxNumSegments() {
        return indexOptimizationMaxNumSegments;
    }

    @JsonProperty("field_type_refresh_interval")
    public Duration fieldTypeRefreshInterval() {
        return fieldTypeRefreshInterval;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        final Builder builder = new Builder();
        builder.id = id;
        builder.title = title;
        builder.description = description;
        builder.indexTemplateType = indexTemplateType;
        builder.indexTemplateName = indexTemplateName;
        builder.isWritable = isWritable;
        builder.isRegular = isRegular;
        builder.indexPrefix = indexPrefix;
        builder.shards = shards;
        builder.replicas = replicas;
        builder.rotationStrategyClass = rotationStrategyClass;
        builder.rotationStrategy = rotationStrategy;
        builder.retentionStrategyClass = retentionStrategyClass;
        builder.retentionStrategy = retentionStrategy;
        builder.creationDate = creationDate;
        builder.indexAnalyzer = indexAnalyzer;
        builder.indexOptimizationDisabled = indexOptimizationDisabled;
        builder.indexOptimizationMaxNumSegments = indexOptimizationMaxNumSegments;
        builder.fieldTypeRefreshInterval = fieldTypeRefreshInterval;
        return builder;
    }

    public static class Builder {
        private String id;
        private String title;
        private String description;
        private String indexTemplateType;
        private String indexTemplateName;
        private boolean isWritable;
        private Boolean isRegular;
        private String indexPrefix;
        private int shards;
        private int replicas;
        private String rotationStrategyClass;
        private RotationStrategyConfig rotationStrategy;
        private String retentionStrategyClass;
        private RetentionStrategyConfig retentionStrategy;
        private ZonedDateTime creationDate;
        private String indexAnalyzer;
        private boolean indexOptimizationDisabled;
        private int indexOptimizationMaxNumSegments;
        private Duration fieldTypeRefreshInterval;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder indexTemplateType(String indexTemplateType) {
            this.indexTemplateType = indexTemplateType;
            return this;
        }

        public Builder indexTemplateName(String indexTemplateName) {
            this.indexTemplateName = indexTemplateName;
            return this;
        }

        public Builder isWritable(boolean isWritable) {
            this.isWritable = isWritable;
            return this;
        }

        public Builder isRegular(Boolean isRegular) {
            this.isRegular = isRegular;
            return this;
        }

        public Builder indexPrefix(String indexPrefix) {
            this.indexPrefix = indexPrefix;
            return this;
        }

        public Builder shards(int shards) {
            this.shards = shards;
            return this;
        }

        public Builder replicas(int replicas) {
            this.replicas = replicas;
            return this;
        }

        public Builder rotationStrategyClass(String rotationStrategyClass) {
            this.rotationStrategyClass = rotationStrategyClass;
            return this;
        }

        public Builder rotationStrategy(RotationStrategyConfig rotationStrategy) {
            this.rotationStrategy = rotationStrategy;
            return this;
        }

        public Builder retentionStrategyClass(String retentionStrategyClass) {
            this.retentionStrategyClass = retentionStrategyClass;
            return this;
        }

        public Builder retentionStrategy(RetentionStrategyConfig retentionStrategy) {
            this.retentionStrategy = retentionStrategy;
            return this;
        }

        public Builder creationDate(ZonedDateTime creationDate) {
            this.creationDate = creationDate;
            return this;
        }

        public Builder indexAnalyzer(String indexAnalyzer) {
            this.indexAnalyzer = indexAnalyzer;
            return this;
        }

        public Builder indexOptimizationDisabled(boolean indexOptimizationDisabled) {
            this.indexOptimizationDisabled = indexOptimizationDisabled;
            return this;
        }

        public Builder indexOptimizationMaxNumSegments(int indexOptimizationMaxNumSegments) {
            this.indexOptimizationMaxNumSegments = indexOptimizationMaxNumSegments;
            return this;
        }

        public Builder fieldTypeRefreshInterval(Duration fieldTypeRefreshInterval) {
            this.fieldTypeRefreshInterval = fieldTypeRefreshInterval;
            return this;
        }

        /**
         * Checks nothing, so a builder with no title or prefix set still yields a config holding
         * nulls, whereas the host server's generated builder throws when a required value is left
         * unset.
         */
        public IndexSetConfig build() {
            return new IndexSetConfig(id, title, description, indexTemplateType, indexTemplateName, isWritable, isRegular, indexPrefix, shards, replicas, rotationStrategyClass, rotationStrategy, retentionStrategyClass, retentionStrategy, creationDate, indexAnalyzer, indexOptimizationDisabled, indexOptimizationMaxNumSegments, fieldTypeRefreshInterval);
        }
    }
}
