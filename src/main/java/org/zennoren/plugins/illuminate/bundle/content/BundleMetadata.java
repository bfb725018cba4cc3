/*
 * Models the bundle metadata document as immutable AutoValue types that Jackson fills in through
 * their generated builders: the outer type holds one Bundle section plus lists of Pack,
 * SpotlightPack and Index sections. Each type declares its JSON keys once as private constants and
 * uses them on both the getter and the matching builder setter, so the names used for reading and
 * writing cannot drift apart. Properties not marked @Nullable are required, so build() fails when
 * the source omits one of their keys. findIndices and findIndex look up Index sections by id for
 * callers that hold only index ids.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * The top-level content holding Bundle meta data describing the contained {@link Pack packs},
 * {@link SpotlightPack Spotlight packs}, {@link Index indices} and the {@link Bundle bundle} itself.
 */
@JsonDeserialize(builder = AutoValue_BundleMetadata.Builder.class)
@AutoValue
public abstract class BundleMetadata {

    /**
     * Each key is declared once here and shared by the getter and its builder setter below, so
     * renaming a constant's value changes the JSON name in both directions at once.
     */
    private static final String FIELD_BUNDLE = "bundle";
    private static final String FIELD_PACKS = "packs";
    private static final String FIELD_SPOTLIGHT_PACKS = "spotlight_packs";
    private static final String FIELD_INDICES = "indices";

    @JsonProperty(FIELD_BUNDLE)
    public abstract Bundle bundle();

    /**
     * The only optional list in this section; a source without spotlight_packs yields null rather
     * than an empty list, so callers must null-check it.
     */
    @Nullable
    @JsonProperty(FIELD_SPOTLIGHT_PACKS)
    public abstract List<SpotlightPack> spotlightPacks();

    /**
     * Required like bundle and indices: a source without this key makes build() fail instead of
     * producing an empty list.
     */
    @JsonProperty(FIELD_PACKS)
    public abstract List<Pack> packs();

    @JsonProperty(FIELD_INDICES)
    public abstract List<Index> indices();

    /**
     * Filters indices() in list order, keeping each section whose id is in ids; ids with no
     * matching section are simply absent from the result, and an empty set yields an empty list.
     * Example: sections a, b, c with ids {c, x, a} give [a, c].
     */
    public List<Index> findIndices(Set<String> ids) {
        return indices().stream().filter(idx -> ids.contains(idx.id())).collect(Collectors.toList());
    }

    /**
     * Returns only the first section with an exactly equal id, so if two sections share an id the
     * later one is never found; a null argument gives an empty Optional because the required,
     * non-null id never equals null.
     */
    public Optional<Index> findIndex(String id) {
        return indices().stream().filter(idx -> idx.id().equals(id)).findFirst();
    }

    @AutoValue.Builder
    public static abstract class Builder {

        @JsonProperty(FIELD_BUNDLE)
        public abstract Builder bundle(Bundle bundle);

        @JsonProperty(FIELD_PACKS)
        public abstract Builder packs(List<Pack> packs);

        @Nullable
        @JsonProperty(FIELD_SPOTLIGHT_PACKS)
        public abstract Builder spotlightPacks(List<SpotlightPack> spotlightPacks);

        @JsonProperty(FIELD_INDICES)
        public abstract Builder indices(List<Index> indices);

        public abstract BundleMetadata build();
    }

    /**
     * Entry point for building metadata in code; Jackson creates the same generated builder on its
     * own when deserializing.
     */
    public static Builder builder() {
        return new AutoValue_BundleMetadata.Builder();
    }

    /**
     * Bundle meta data section.
     */
    @JsonDeserialize(builder = AutoValue_BundleMetadata_Bundle.Builder.class)
    @AutoValue
    public static abstract class Bundle {

        /**
         * All four bundle keys are required, so a bundle section missing any one of them fails to
         * build.
         */
        private static final String FIELD_ID = "id";
        private static final String FIELD_TITLE = "title";
        private static final String FIELD_DESCRIPTION = "description";
        private static final String FIELD_VERSION = "version";

        @JsonProperty(FIELD_ID)
        public abstract String id();

        @JsonProperty(FIELD_TITLE)
        public abstract String title();

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract String description();

        @JsonProperty(FIELD_VERSION)
        public abstract String version();

        public static Builder builder() {
            return new AutoValue_BundleMetadata_Bundle.Builder();
        }

        @AutoValue.Builder
        public static abstract class Builder {

            @JsonProperty(FIELD_ID)
            public abstract Builder id(String id);

            @JsonProperty(FIELD_TITLE)
            public abstract Builder title(String title);

            @JsonProperty(FIELD_DESCRIPTION)
            public abstract Builder description(String description);

            @JsonProperty(FIELD_VERSION)
            public abstract Builder version(String version);

            public abstract Bundle build();
        }
    }

    /**
     * Pack meta data section.
     */
    @JsonDeserialize(builder = AutoValue_BundleMetadata_Pack.Builder.class)
    @AutoValue
    public static abstract class Pack {

        /**
         * Keys for a pack section; root_pipeline_group, pipeline_groups and required_indices may
         * be absent, every other key must be present.
         */
        private static final String FIELD_ID = "id";
        private static final String FIELD_TITLE = "title";
        private static final String FIELD_DESCRIPTION = "description";
        private static final String FIELD_IS_CORE = "is_core";
        private static final String FIELD_PIPELINE_GROUPS = "pipeline_groups";
        private static final String FIELD_LOOKUP_TABLES = "lookup_tables";
        private static final String FIELD_REQUIREMENTS = "requirements";
        private static final String FIELD_ROOT_PIPELINE_GROUP = "root_pipeline_group";
        private static final String FIELD_REQUIRED_INDICES = "required_indices";

        @JsonProperty(FIELD_ID)
        public abstract String id();

        @JsonProperty(FIELD_TITLE)
        public abstract String title();

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract String description();

        /**
         * Null when the key is absent; hasRequiredIndices() covers both the null and the empty
         * case in one check.
         */
        @Nullable
        @JsonProperty(FIELD_REQUIRED_INDICES)
        public abstract Set<String> requiredIndices();

        /**
         * A primitive property, which AutoValue treats as required: a source without is_core fails
         * to build rather than defaulting to false.
         */
        @JsonProperty(FIELD_IS_CORE)
        public abstract boolean isCore();

        public boolean isNotCore() {
            return !isCore();
        }

        @JsonProperty(FIELD_REQUIREMENTS)
        public abstract List<String> requirements();

        @Nullable
        @JsonProperty(FIELD_ROOT_PIPELINE_GROUP)
        public abstract String rootPipelineGroup();

        /**
         * Names of the pipeline groups of the pack, if any.
         */
        @Nullable
        @JsonProperty(FIELD_PIPELINE_GROUPS)
        public abstract List<String> pipelineGroups();

        /**
         * Names of lookup tables required by the pack.
         */
        @JsonProperty(FIELD_LOOKUP_TABLES)
        public abstract List<String> lookupTables();

        /**
         * False both when required_indices is absent and when it is an empty set; e.g. null gives
         * false, {} gives false, {"x"} gives true.
         */
        public boolean hasRequiredIndices() {
            return requiredIndices() != null && !requiredIndices().isEmpty();
        }

        public static Builder builder() {
            return new AutoValue_BundleMetadata_Pack.Builder();
        }

        @AutoValue.Builder
        public static abstract class Builder {

            @JsonProperty(FIELD_ID)
            public abstract Builder id(String id);

            @JsonProperty(FIELD_TITLE)
            public abstract Builder title(String title);

            @JsonProperty(FIELD_DESCRIPTION)
            public abstract Builder description(String description);

            @JsonProperty(FIELD_IS_CORE)
            public abstract Builder isCore(boolean isCore);

            @Nullable
            @JsonProperty(FIELD_REQUIRED_INDICES)
            public abstract Builder requiredIndices(Set<String> requiredIndices);

            @JsonProperty(FIELD_REQUIREMENTS)
            public abstract Builder requirements(List<String> requirements);

            @JsonProperty(FIELD_ROOT_PIPELINE_GROUP)
            public abstract Builder rootPipelineGroup(String rootPipelineGroup);

            @JsonProperty(FIELD_PIPELINE_GROUPS)
            public abstract Builder pipelineGroups(List<String> pipelineGroups);

            @JsonProperty(FIELD_LOOKUP_TABLES)
            public abstract Builder lookupTables(List<String> lookupTables);

            public abstract Pack build();
        }
    }

    /**
     * Spotlight pack meta data section.
     */
    @JsonDeserialize(builder = AutoValue_BundleMetadata_SpotlightPack.Builder.class)
    @AutoValue
    public static abstract class SpotlightPack {

        /**
         * Unlike Pack, a spotlight pack has no nullable property, so all six keys, path included,
         * must be present to build.
         */
        private static final String FIELD_ID = "id";
        private static final String FIELD_TITLE = "title";
        private static final String FIELD_DESCRIPTION = "description";
        private static final String FIELD_IS_CORE = "is_core";
        private static final String FIELD_REQUIREMENTS = "requirements";
        private static final String FIELD_PATH = "path";

        @JsonProperty(FIELD_ID)
        public abstract String id();

        @JsonProperty(FIELD_TITLE)
        public abstract String title();

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract String description();

        @JsonProperty(FIELD_IS_CORE)
        public abstract boolean isCore();

        public boolean isNotCore() {
            return !isCore();
        }

        @JsonProperty(FIELD_REQUIREMENTS)
        public abstract List<String> requirements();

        @JsonProperty(FIELD_PATH)
        public abstract String path();

        public static Builder builder() {
            return new AutoValue_BundleMetadata_SpotlightPack.Builder();
        }

        @AutoValue.Builder
        public static abstract class Builder {

            @JsonProperty(FIELD_ID)
            public abstract Builder id(String id);

            @JsonProperty(FIELD_TITLE)
            public abstract Builder title(String title);

            @JsonProperty(FIELD_DESCRIPTION)
            public abstract Builder description(String description);

            @JsonProperty(FIELD_IS_CORE)
            public abstract Builder isCore(boolean isCore);

            @JsonProperty(FIELD_REQUIREMENTS)
            public abstract Builder requirements(List<String> requirements);

            @JsonProperty(FIELD_PATH)
            public abstract Builder path(String path);

            public abstract SpotlightPack build();
        }
    }

    /**
     * Index meta data section.
     */
    @JsonDeserialize(builder = AutoValue_BundleMetadata_Index.Builder.class)
    @AutoValue
    public static abstract class Index {

        /**
         * Of these eight keys only index_update_file may be missing; the other seven, including
         * the template file key, are required.
         */
        private static final String FIELD_ID = "id";
        private static final String FIELD_INDEX_SET_TITLE = "index_set_title";
        private static final String FIELD_INDEX_SET_DESCRIPTION = "index_set_description";
        private static final String FIELD_INDEX_SET_PREFIX = "index_set_prefix";
        private static final String FIELD_INDEX_TEMPLATE_FILE = "index_set_template_file";
        private static final String FIELD_INDEX_UPDATE_FILE = "index_update_file";
        private static final String FIELD_STREAM_TITLE = "stream_title";
        private static final String FIELD_STREAM_DESCRIPTION = "stream_description";

        @JsonProperty(FIELD_ID)
        public abstract String id();

        @JsonProperty(FIELD_INDEX_SET_TITLE)
        public abstract String indexSetTitle();

        @JsonProperty(FIELD_INDEX_SET_DESCRIPTION)
        public abstract String indexSetDescription();

        @JsonProperty(FIELD_INDEX_SET_PREFIX)
        public abstract String indexSetPrefix();

        @JsonProperty(FIELD_INDEX_TEMPLATE_FILE)
        public abstract String indexSetTemplateFile();

        /**
         * Null when the section names no update file, whereas a missing template file makes the
         * whole section fail to build.
         */
        @Nullable
        @JsonProperty(FIELD_INDEX_UPDATE_FILE)
        public abstract String indexUpdateFile();

        @JsonProperty(FIELD_STREAM_TITLE)
        public abstract String streamTitle();

        @JsonProperty(FIELD_STREAM_DESCRIPTION)
        public abstract String streamDescription();

        public static Builder builder() {
            return new AutoValue_BundleMetadata_Index.Builder();
        }

        @AutoValue.Builder
        public static abstract class Builder {

            @JsonProperty(FIELD_ID)
            public abstract Builder id(String id);

            @JsonProperty(FIELD_INDEX_SET_TITLE)
            public abstract Builder indexSetTitle(String indexSetTitle);

            @JsonProperty(FIELD_INDEX_SET_DESCRIPTION)
            public abstract Builder indexSetDescription(String indexSetDescription);

            @JsonProperty(FIELD_INDEX_SET_PREFIX)
            public abstract Builder indexSetPrefix(String indexSetPrefix);

            @JsonProperty(FIELD_INDEX_TEMPLATE_FILE)
            public abstract Builder indexSetTemplateFile(String indexSetTemplateFile);

            @Nullable
            @JsonProperty(FIELD_INDEX_UPDATE_FILE)
            public abstract Builder indexUpdateFile(String indexUpdateFile);

            @JsonProperty(FIELD_STREAM_TITLE)
            public abstract Builder streamTitle(String streamTitle);

            @JsonProperty(FIELD_STREAM_DESCRIPTION)
            public abstract Builder streamDescription(String streamDescription);

            public abstract Index build();
        }
    }
}
