/*
 * Holds the parsed processing content of a bundle as an immutable value that Jackson builds
 * through its nested Builder, mapping snake_case keys such as pipeline_groups onto builder
 * setters. Rules, pipelines and pipeline groups are kept as lists, and the three lookup kinds are
 * kept as sets. Pipeline groups are a nested value type built the same way. The five find methods
 * share one linear scan that compares a caller's id with each element's id and returns the first
 * match. They only read the built content and never change it.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.graylog2.lookup.dto.CacheDto;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;

/**
 * The processing content of a bundle (processing-content.toml): rules, pipelines, pipeline groups and the
 * lookup caches, data adapters and tables.
 */
@JsonDeserialize(builder = AutoValue_BundleProcessingContent.Builder.class)
@AutoValue
public abstract class BundleProcessingContent {
    @JsonProperty("rules")
    public abstract List<RuleDao> rules();

    @JsonProperty("pipelines")
    public abstract List<PipelineDao> pipelines();

    @JsonProperty("pipeline_groups")
    public abstract List<PipelineGroup> pipelineGroups();

    @JsonProperty("lookup_caches")
    public abstract Set<CacheDto> lookupCaches();

    @JsonProperty("lookup_data_adapters")
    public abstract Set<DataAdapterDto> lookupDataAdapters();

    @JsonProperty("lookup_tables")
    public abstract Set<LookupTableDto> lookupTables();

    public Optional<PipelineGroup> findPipelineGroup(String id) {
        return find(pipelineGroups(), PipelineGroup::id, id);
    }

    public Optional<PipelineDao> findPipeline(String id) {
        return find(pipelines(), PipelineDao::id, id);
    }

    /**
     * For the three Set-backed lookups, which match counts as first depends on the set's iteration
     * order; this matters only when two elements share an id.
     */
    public Optional<CacheDto> findCache(String id) {
        return find(lookupCaches(), CacheDto::id, id);
    }

    public Optional<DataAdapterDto> findDataAdapter(String id) {
        return find(lookupDataAdapters(), DataAdapterDto::id, id);
    }

    public Optional<LookupTableDto> findLookupTable(String id) {
        return find(lookupTables(), LookupTableDto::id, id);
    }

    /**
     * Walks items in iteration order and stops at the first element whose extracted id equals id.
     * An empty collection returns Optional.empty() without touching id, while a null id on a
     * non-empty collection throws NullPointerException from id.equals. Elements whose extracted id
     * is null never match.
     */
    private static <T> Optional<T> find(Collection<T> items, Function<T, String> idExtractor, String id) {
        return items.stream().filter(item -> id.equals(idExtractor.apply(item))).findFirst();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty("rules")
        public abstract Builder rules(List<RuleDao> rules);

        @JsonProperty("pipelines")
        public abstract Builder pipelines(List<PipelineDao> pipelines);

        @JsonProperty("pipeline_groups")
        public abstract Builder pipelineGroups(List<PipelineGroup> pipelineGroups);

        @JsonProperty("lookup_caches")
        public abstract Builder lookupCaches(Set<CacheDto> lookupCaches);

        @JsonProperty("lookup_data_adapters")
        public abstract Builder lookupDataAdapters(Set<DataAdapterDto> lookupDataAdapters);

        @JsonProperty("lookup_tables")
        public abstract Builder lookupTables(Set<LookupTableDto> lookupTables);

        public abstract BundleProcessingContent build();
    }

    /**
     * A named group of pipelines that packs refer to.
     */
    @JsonDeserialize(builder = AutoValue_BundleProcessingContent_PipelineGroup.Builder.class)
    @AutoValue
    public abstract static class PipelineGroup {
        @JsonProperty("id")
        public abstract String id();

        @JsonProperty("title")
        public abstract String title();

        @JsonProperty("description")
        public abstract String description();

        /**
         * Holds plain strings; nothing in this class checks them against pipelines() or resolves
         * them.
         */
        @JsonProperty("pipelines")
        public abstract Set<String> pipelines();

        @AutoValue.Builder
        public abstract static class Builder {
            @JsonProperty("id")
            public abstract Builder id(String id);

            @JsonProperty("title")
            public abstract Builder title(String title);

            @JsonProperty("description")
            public abstract Builder description(String description);

            @JsonProperty("pipelines")
            public abstract Builder pipelines(Set<String> pipelines);

            public abstract PipelineGroup build();
        }
    }
}
