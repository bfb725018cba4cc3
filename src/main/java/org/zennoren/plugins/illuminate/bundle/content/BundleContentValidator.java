/*
 * Checks a bundle's metadata and processing content for completeness and internal consistency,
 * stopping at the first problem by throwing BundleContentValidationException with a formatted
 * message. validate runs the metadata checks and then the processing-content checks, and each
 * reads what it needs from the BundleContent itself, so validate reads the metadata twice.
 * Per-item helpers check required fields, plus file presence for indices and CSV data adapters and
 * parseability for rules and pipelines. The callers then require unique ids and titles or names,
 * and check that every reference between packs, indices, pipeline groups, pipelines, caches, data
 * adapters and lookup tables resolves and that nothing is left unreferenced.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileDataAdapter;
import org.zennoren.plugins.illuminate.processing.IlluminatePipelineRuleParser;
import org.zennoren.plugins.illuminate.processing.IlluminatePipelineRuleParserFactory;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;
import org.zennoren.plugins.pipelineprocessor.parser.ParseException;
import org.zennoren.plugins.pipelineprocessor.parser.errors.SyntaxError;
import org.graylog2.database.entities.ScopedEntity;
import org.graylog2.lookup.adapters.CSVFileDataAdapter;
import org.graylog2.lookup.dto.CacheDto;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;
import org.graylog2.storage.SearchVersion;
import org.graylog2.storage.providers.ElasticsearchVersionProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class BundleContentValidator {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final ElasticsearchVersionProvider elasticsearchVersionProvider;
    /**
     * Built once by the factory with false and shared by every rule and pipeline syntax check this
     * validator performs.
     */
    private final IlluminatePipelineRuleParser pipelineRuleParser;

    @Inject
    public BundleContentValidator(ElasticsearchVersionProvider elasticsearchVersionProvider,
                                  IlluminatePipelineRuleParserFactory illuminatePipelineRuleParserFactory) {
        this.elasticsearchVersionProvider = elasticsearchVersionProvider;
        this.pipelineRuleParser = illuminatePipelineRuleParserFactory.create(false);
    }

    /**
     * Metadata checks come first, so a bundle with both metadata and processing problems reports
     * the metadata problem.
     */
    public void validate(BundleContent bundleContent) throws BundleContentValidationException {
        validateMetadata(bundleContent);
        validateProcessingContent(bundleContent);
    }

    /**
     * Throws BundleContentValidationException without declaring it, which Java allows only for an
     * unchecked exception; it is public, so metadata can be validated on its own without the
     * processing-content checks.
     */
    public void validateMetadata(BundleContent bundleContent) {
        // Verify the following:
        // - Bundle info is filled (ID, title, description, version)
        // - All index and pack IDs are unique
        // - All index set titles are unique
        // - All stream titles are unique
        // - All pack titles are unique
        // - The bundle requires only one core pack

        final BundleMetadata bundleMetadata = bundleContent.readMetadata();
        final BundleMetadata.Bundle bundle = bundleMetadata.bundle();
        final List<BundleMetadata.Pack> packs = bundleMetadata.packs();
        final List<BundleMetadata.Index> indices = bundleMetadata.indices();

        failIfBlank(bundle.id(), "Bundle has no id");
        failIfBlank(bundle.version(), "Bundle has no version");
        failIfBlank(bundle.title(), "Bundle has no title");
        failIfBlank(bundle.description(), "Bundle has no description");

        // Validate indices
        indices.forEach(idx -> validateIndex(idx, bundleContent));
        // Each index's own fields and files are checked just above before any uniqueness check, so
        // a blank id is reported as missing rather than as a duplicate. countUnique counts
        // distinct values, so ids a, b, a give 2 against a size of 3 and the check fails.
        if (countUnique(indices, BundleMetadata.Index::id) != indices.size()) {
            fail("Duplicate index ids are not allowed");
        }
        if (countUnique(indices, BundleMetadata.Index::indexSetTitle) != indices.size()) {
            fail("Duplicate index titles are not allowed");
        }
        if (countUnique(indices, BundleMetadata.Index::indexSetPrefix) != indices.size()) {
            fail("Duplicate index prefixes are not allowed");
        }
        if (countUnique(indices, BundleMetadata.Index::streamTitle) != indices.size()) {
            fail("Duplicate stream titles are not allowed");
        }

        // Verify that every index is required by at least one pack
        final Set<String> allRequiredIndexIds = packs.stream()
                .flatMap(p -> p.requiredIndices() == null ? Stream.empty() : p.requiredIndices().stream())
                .collect(Collectors.toSet());
        // Packs with null requiredIndices contribute nothing to the set, so an index that only
        // such packs could need fails here even though its own fields are valid.
        indices.forEach(idx -> {
            if (!allRequiredIndexIds.contains(idx.id())) {
                fail("Index with id '%s' is not required by any pack", idx.id());
            }
        });

        // Verify that bundle has one core pack and the core pack does not require index-set/stream creation
        final List<BundleMetadata.Pack> corePacks = packs.stream().filter(BundleMetadata.Pack::isCore).collect(Collectors.toList());
        if (corePacks.isEmpty()) {
            fail("No core pack found in the bundle");
        }
        if (corePacks.size() > 1) {
            fail("More than one core pack found in the bundle");
        }
        // get(0) is reached only when exactly one core pack exists, because fail throws for zero
        // and for more than one.
        final BundleMetadata.Pack corePack = corePacks.get(0);
        if (corePack.hasRequiredIndices()) {
            fail("There is no support of index / stream creation for core packs");
        }

        // Verify there is at least one pack (core does not count)
        final List<BundleMetadata.Pack> nonCorePacks = packs.stream().filter(BundleMetadata.Pack::isNotCore).collect(Collectors.toList());
        if (nonCorePacks.isEmpty()) {
            fail("No packs found in the bundle");
        }

        // Validate packs
        packs.forEach(this::validatePackBasicInfo);
        if (countUnique(packs, BundleMetadata.Pack::id) != packs.size()) {
            fail("Duplicate pack ids are not allowed");
        }
        if (countUnique(packs, BundleMetadata.Pack::title) != packs.size()) {
            fail("Duplicate pack titles are not allowed");
        }

        // Verify that packs refer to existing indices
        nonCorePacks.forEach(p -> {
            if (p.requiredIndices() != null) {
                p.requiredIndices().forEach(requiredIndex -> {
                    if (!bundleMetadata.findIndex(requiredIndex).isPresent()) {
                        fail("Index with id '%s' required by a pack with id '%s' not found in the bundle", requiredIndex, p.id());
                    }
                });
            }
        });
    }

    /**
     * Checks required index fields, then looks up the template file under the version the provider
     * returns at call time, so the same bundle can pass or fail depending on that version.
     */
    private void validateIndex(BundleMetadata.Index index,
                               BundleContent bundleContent) {
        failIfBlank(index.id(), "There is an index with missing id");
        failIfBlank(index.indexSetTitle(),
                "Index set title is not provided for an index with id '%s'", index.id());
        failIfBlank(index.indexSetDescription(),
                "Index set description is not provided for an index with id '%s'", index.id());
        failIfBlank(index.indexSetPrefix(),
                "Index set prefix is not provided for an index with id '%s'", index.id());
        failIfBlank(index.indexSetTemplateFile(),
                "Index set template file is not provided for an index with id '%s'", index.id());

        final SearchVersion searchVersion = elasticsearchVersionProvider.get();
        if (!bundleContent.indexTemplateFileExists(searchVersion, index.indexSetTemplateFile())) {
            fail("Index set template file '%s' was not found within the bundle for an index with id '%s'", index.indexSetTemplateFile(), index.id());
        }
        // The update file is optional: it is looked up only when a non-blank name is given, while
        // the template file above is always required.
        if (StringUtils.isNotBlank(index.indexUpdateFile()) && !bundleContent.indexUpdateFileExists(searchVersion, index.indexUpdateFile())) {
            fail("Index update file '%s' was not found within the bundle for an index with id '%s'", index.indexUpdateFile(), index.id());
        }

        // Stream fields are checked after the file lookups, so a missing template file is reported
        // before a blank stream title.
        failIfBlank(index.streamTitle(),
                "Stream title not is provided for an index with id '%s'", index.id());
        failIfBlank(index.streamDescription(),
                "Stream description is not provided for an index with id '%s'", index.id());
    }

    private void validatePackBasicInfo(BundleMetadata.Pack pack) {
        failIfBlank(pack.id(), "There is a pack with missing id");
        failIfBlank(pack.title(), "There is a pack (id = %s) with missing title", pack.id());
        failIfBlank(pack.description(), "There is a pack (id = %s) with missing description", pack.id());
    }

    /**
     * Private and reached only through validate, after validateMetadata has passed; it reads the
     * metadata again because pack references to pipeline groups and lookup tables are resolved
     * against the processing content.
     */
    private void validateProcessingContent(BundleContent bundleContent) {
        // Verify the following:
        // - Rule sources and basic properties (ID, title, description) are filled out
        // - Bundle has no rules with duplicate IDs or titles
        // - Pipeline sources and basic properties (ID, title, description) are filled out
        // - Bundle has no pipelines with duplicate IDs or titles
        // - Pipeline group properties (ID, title, description, pipeline list) are filled out
        // - Pipeline IDs in pipeline groups are valid
        // - All pipelines are part of a pipeline group
        // - All pipeline groups are part of a pack
        // - Root pipeline group IDs in packs are valid
        // - All lookup caches are part of a lookup table
        // - All data adapters are part of a lookup table
        // - All lookup tables are part of a pack
        // - Lookup table IDs in packs are valid
        // - All caches must have a unique ID and name
        // - All data adapters must have a unique ID and name
        // - All lookup tables must have a unique ID and name

        final BundleMetadata metadata = bundleContent.readMetadata();
        final BundleProcessingContent processingContent = bundleContent.readProcessingContent();

        // Validate rules
        processingContent.rules().forEach(this::validateRule);
        // Each rule's fields and source are checked before ids and titles are compared, so a blank
        // or unparseable rule is reported before any duplicate.
        if (countUnique(processingContent.rules(), RuleDao::id) != processingContent.rules().size()) {
            fail("Rules with duplicate ids are not allowed");
        }
        if (countUnique(processingContent.rules(), RuleDao::title) != processingContent.rules().size()) {
            fail("Rules with duplicate titles are not allowed");
        }

        // Validate pipelines
        processingContent.pipelines().forEach(this::validatePipeline);
        // Duplicates are found by comparing the number of distinct ids or titles with the list
        // size, as for every other entity type in this method.
        if (countUnique(processingContent.pipelines(), PipelineDao::id) != processingContent.pipelines().size()) {
            fail("Pipelines with duplicate ids are not allowed");
        }
        if (countUnique(processingContent.pipelines(), PipelineDao::title) != processingContent.pipelines().size()) {
            fail("Pipelines with duplicate titles are not allowed");
        }

        // Validate pipeline groups
        processingContent.pipelineGroups().forEach(pg -> validatePipelineGroup(pg, processingContent));
        // Groups were checked just above to reference only existing pipelines, so the later
        // unused-pipeline check sees valid ids only.
        if (countUnique(processingContent.pipelineGroups(), BundleProcessingContent.PipelineGroup::id) != processingContent.pipelineGroups().size()) {
            fail("Pipeline groups with duplicate ids are not allowed");
        }
        if (countUnique(processingContent.pipelineGroups(), BundleProcessingContent.PipelineGroup::title) != processingContent.pipelineGroups().size()) {
            fail("Pipeline groups with duplicate titles are not allowed");
        }

        // Verify that all pipelines are used
        final Set<String> allReferencedPipelineIds = processingContent.pipelineGroups().stream()
                .flatMap(pg -> pg.pipelines().stream())
                .collect(Collectors.toSet());
        // A pipeline counts as used only when some pipeline group lists its id; packs reach
        // pipelines only through groups.
        processingContent.pipelines().forEach(pipelineDao -> {
            if (!allReferencedPipelineIds.contains(pipelineDao.id())) {
                fail("Pipeline with id '%s' is not referenced by any pipeline group", pipelineDao.id());
            }
        });

        // Verify that packs refer to existing pipeline groups and all pipeline groups are used
        metadata.packs().forEach(p -> {
            // A blank root group means the pack has none and it is skipped; a non-blank one must
            // match an existing group.
            if (StringUtils.isNotBlank(p.rootPipelineGroup())) {
                if (!processingContent.findPipelineGroup(p.rootPipelineGroup()).isPresent()) {
                    fail("Non-existent pipeline group with id '%s' is referenced by a pack with id '%s'", p.rootPipelineGroup(), p.id());
                }
            }
            // A null pipelineGroups list is treated as empty, both here and when collecting
            // referenced groups below.
            if (p.pipelineGroups() != null) {
                p.pipelineGroups().forEach(pgr -> {
                    if (!processingContent.findPipelineGroup(pgr).isPresent()) {
                        fail("Non-existent pipeline group with id '%s' is referenced by a pack with id '%s'", pgr, p.id());
                    }
                });
            }
        });
        // Union of every pack's listed groups and its non-blank root group; the nonNull filter
        // drops null entries inside a pack's list, and a group named only as some pack's root
        // still counts as referenced.
        final Set<String> allReferencedPipelineGroupIds = metadata.packs().stream()
                .flatMap(pack -> Stream.concat(
                        pack.pipelineGroups() == null ? Stream.empty() : pack.pipelineGroups().stream(),
                        StringUtils.isBlank(pack.rootPipelineGroup()) ? Stream.empty() : Stream.of(pack.rootPipelineGroup())))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        processingContent.pipelineGroups().forEach(pipelineGroup -> {
            if (!allReferencedPipelineGroupIds.contains(pipelineGroup.id())) {
                fail("Pipeline group with id '%s' is not referenced by any pack", pipelineGroup.id());
            }
        });

        // Validate caches
        final Set<CacheDto> caches = processingContent.lookupCaches();
        caches.forEach(this::validateCache);
        // Ids are read through ScopedEntity::id, names through the DTO's own accessor; a, a as ids
        // gives one distinct value for two caches and fails.
        if (countUnique(caches, ScopedEntity::id) != caches.size()) {
            fail("Caches with duplicate ids are not allowed");
        }
        if (countUnique(caches, CacheDto::name) != caches.size()) {
            fail("Caches with duplicate names are not allowed");
        }

        // Verify that all caches are referenced by lookup tables
        final Set<String> allReferencedCacheIds = processingContent.lookupTables().stream()
                .map(LookupTableDto::cacheId)
                .collect(Collectors.toSet());
        // A cache counts as used only when some lookup table's cacheId equals its id.
        caches.forEach(c -> {
            if (!allReferencedCacheIds.contains(c.id())) {
                fail("Cache with id '%s' is not referenced by any lookup table", c.id());
            }
        });

        // Validate data adapters
        final Set<DataAdapterDto> dataAdapters = processingContent.lookupDataAdapters();
        // Data adapters take the BundleContent so that CSV-backed adapters can be checked for
        // their lookup file inside the bundle.
        dataAdapters.forEach(da -> validateDataAdapter(da, bundleContent));
        if (countUnique(dataAdapters, ScopedEntity::id) != dataAdapters.size()) {
            fail("Data adapters with duplicate ids are not allowed");
        }
        if (countUnique(dataAdapters, DataAdapterDto::name) != dataAdapters.size()) {
            fail("Data adapters with duplicate names are not allowed");
        }

        // Verify that all data adapters are referenced by lookup tables
        final Set<String> allReferencedDataAdapterIds = processingContent.lookupTables().stream()
                .map(LookupTableDto::dataAdapterId)
                .collect(Collectors.toSet());
        // As with caches, an adapter counts as used only when some lookup table's dataAdapterId
        // equals its id.
        dataAdapters.forEach(da -> {
            if (!allReferencedDataAdapterIds.contains(da.id())) {
                fail("Data adapter with id '%s' is not referenced by any lookup table", da.id());
            }
        });

        // Validate lookup tables
        final Set<LookupTableDto> lookupTables = processingContent.lookupTables();
        lookupTables.forEach(this::validateLookupTable);
        if (countUnique(lookupTables, ScopedEntity::id) != lookupTables.size()) {
            fail("Lookup tables with duplicate ids are not allowed");
        }
        if (countUnique(lookupTables, LookupTableDto::name) != lookupTables.size()) {
            fail("Lookup tables with duplicate names are not allowed");
        }

        // Verify that all referenced caches and data adapters exist
        lookupTables.forEach(lt -> {
            // Each lookup table must resolve both its cacheId and its dataAdapterId through the
            // processing content; the cache is checked first, so a table missing both reports the
            // cache.
            if (!processingContent.findCache(lt.cacheId()).isPresent()) {
                fail("Non-existent cache with id '%s' is referenced by a lookup table with id '%s'", lt.cacheId(), lt.id());
            }
            if (!processingContent.findDataAdapter(lt.dataAdapterId()).isPresent()) {
                fail("Non-existent data adapter with id '%s' is referenced by a lookup table with id '%s'", lt.dataAdapterId(), lt.id());
            }
        });

        // Verify that all lookup tables are referenced by packs
        final Set<String> allReferencedLookupTableIds = metadata.packs().stream()
                .flatMap(p -> p.lookupTables().stream())
                .collect(Collectors.toSet());
        // Checked before dangling pack references, so a bundle with both an orphaned lookup table
        // and a pack naming a missing one reports the orphan.
        lookupTables.forEach(lt -> {
            if (!allReferencedLookupTableIds.contains(lt.id())) {
                fail("Lookup table with id '%s' is not referenced by any pack", lt.id());
            }
        });

        // Verify that packs refer to existing lookup tables
        metadata.packs().forEach(p -> p.lookupTables().forEach(ltId -> {
            // Each lookup table id listed by each pack must resolve, so a typo in a pack is
            // reported with that pack's id.
            if (!processingContent.findLookupTable(ltId).isPresent()) {
                fail("Non-existent lookup table with id '%s' is referenced by a pack with id '%s'", ltId, p.id());
            }
        }));
    }

    /**
     * Required fields are checked before parsing, so the parser never receives a blank source.
     */
    private void validateRule(RuleDao ruleDao) {
        failIfBlank(ruleDao.id(), "There is a rule with missing id");
        failIfBlank(ruleDao.title(), "Title is missing for a rule with id '%s'", ruleDao.id());
        failIfBlank(ruleDao.description(), "Description is missing for a rule with id '%s'", ruleDao.id());
        failIfBlank(ruleDao.source(), "Source is missing for a rule with id '%s'", ruleDao.id());

        if (!ruleSourceHasNoSyntaxErrors(ruleDao)) {
            fail("Source of a rule with id '%s' cannot be parsed", ruleDao.id());
        }
    }

    /**
     * Checks whether the given rule DAO contains a valid rule source. Valid means that it can be parsed
     * without syntax errors. Type check errors are acceptable.
     *
     * @param ruleDao the rule to be checked
     * @return true if the rule source is valid, false otherwise
     */
    private boolean ruleSourceHasNoSyntaxErrors(RuleDao ruleDao) {
        try {
            // The second argument is passed as true; only ParseException is caught, so any other
            // exception from the parser escapes from validate.
            pipelineRuleParser.parseRule(ruleDao.source(), true);
            return true;
        } catch (ParseException e) {
            // Only SyntaxError entries make the source invalid; a ParseException carrying only
            // other error kinds falls through to return true.
            final boolean hasSyntaxErrors = e.getErrors().stream()
                    .anyMatch(error -> error instanceof SyntaxError);
            if (hasSyntaxErrors) {
                // The exception follows the two placeholder arguments, so SLF4J logs it with its
                // stack trace alongside the id and source.
                logger.warn("Rule with id '{}' has syntax errors! Source:\n{}", ruleDao.id(), ruleDao.source(), e);
                return false;
            }
        }
        return true;
    }

    private void validatePipeline(PipelineDao pipelineDao) {
        failIfBlank(pipelineDao.id(), "There is a pipeline with missing id");
        failIfBlank(pipelineDao.title(), "Title is missing for a pipeline with id '%s'", pipelineDao.id());
        failIfBlank(pipelineDao.description(), "Description is missing for a pipeline with id '%s'", pipelineDao.id());
        failIfBlank(pipelineDao.source(), "Source is missing for a pipeline with id '%s'", pipelineDao.id());

        if (!pipelineSourceHasNoSyntaxErrors(pipelineDao)) {
            fail("Source of a pipeline with id '%s' cannot be parsed", pipelineDao.id());
        }
    }

    /**
     * Checks whether the given pipeline DAO contains a valid pipeline source. Valid means that it can be parsed
     * without syntax errors. Type check errors are acceptable.
     *
     * @param pipelineDao the pipeline to be checked
     * @return true if the pipeline source is valid, false otherwise
     */
    private boolean pipelineSourceHasNoSyntaxErrors(PipelineDao pipelineDao) {
        try {
            pipelineRuleParser.parsePipelines(pipelineDao.source());
            return true;
        } catch (ParseException e) {
            // Same rule as for rules: only SyntaxError entries lead to a false result, and any
            // other errors are tolerated.
            final boolean hasSyntaxErrors = e.getErrors().stream()
                    .anyMatch(error -> error instanceof SyntaxError);
            if (hasSyntaxErrors) {
                logger.warn("Pipeline with id '{}' has syntax errors! Source:\n{}", pipelineDao.id(), pipelineDao.source(), e);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the group's fields, then resolves each listed pipeline id against the processing
     * content; unused pipelines are found later by validateProcessingContent.
     */
    private void validatePipelineGroup(BundleProcessingContent.PipelineGroup pipelineGroup,
                                       BundleProcessingContent bundleProcessingContent) {
        failIfBlank(pipelineGroup.id(), "There is a pipeline group with missing id");
        failIfBlank(pipelineGroup.title(), "Title is missing for a pipeline group with id '%s'", pipelineGroup.id());
        failIfBlank(pipelineGroup.description(), "Description is missing for a pipeline group with id '%s'", pipelineGroup.id());
        // A null or empty set fails here before the loop below, so the forEach never runs on null.
        if (pipelineGroup.pipelines() == null || pipelineGroup.pipelines().isEmpty()) {
            fail("No pipelines are specified for a pipeline group with id '%s'", pipelineGroup.id());
        }
        pipelineGroup.pipelines().forEach(pid -> {
            if (!bundleProcessingContent.findPipeline(pid).isPresent()) {
                fail("Non-existent pipeline with id '%s' is referenced by a pipeline group with id '%s'",
                        pid, pipelineGroup.id());
            }
        });
    }

    private void validateCache(CacheDto cacheDto) {
        failIfBlank(cacheDto.id(), "There is a cache with missing id");
        failIfBlank(cacheDto.name(), "Name is missing for a cache with id '%s'", cacheDto.id());
        failIfBlank(cacheDto.title(), "Title is missing for a cache with id '%s'", cacheDto.id());
    }

    private void validateDataAdapter(DataAdapterDto dataAdapterDto, BundleContent bundleContent) {
        failIfBlank(dataAdapterDto.id(), "There is a data adapter with missing id");
        failIfBlank(dataAdapterDto.name(), "Name is missing for a data adapter with id '%s'", dataAdapterDto.id());
        failIfBlank(dataAdapterDto.title(), "Title is missing for a data adapter with id '%s'", dataAdapterDto.id());

        // Only the two CSV config types have their path checked against the bundle's lookup files;
        // adapters with any other config pass with just the id, name and title checks.
        if (dataAdapterDto.config() instanceof CSVFileDataAdapter.Config) {
            final String csvFilePath = ((CSVFileDataAdapter.Config) dataAdapterDto.config()).path();
            if (!bundleContent.csvLookupTableFileExists(csvFilePath)) {
                fail("Lookup file '%s' was not found within the bundle referenced by a data adapter with id '%s'", csvFilePath, dataAdapterDto.id());
            }
        } else if (dataAdapterDto.config() instanceof IlluminateCSVFileDataAdapter.Config) {
            final String csvFilePath = ((IlluminateCSVFileDataAdapter.Config) dataAdapterDto.config()).path();
            if (!bundleContent.csvLookupTableFileExists(csvFilePath)) {
                fail("Lookup file '%s' was not found within the bundle referenced by a data adapter with id '%s'", csvFilePath, dataAdapterDto.id());
            }
        }
    }

    private void validateLookupTable(LookupTableDto lookupTableDto) {
        failIfBlank(lookupTableDto.id(), "There is a lookup table with missing id");
        failIfBlank(lookupTableDto.name(), "Name is missing for a lookup table with id '%s'", lookupTableDto.id());
        failIfBlank(lookupTableDto.title(), "Title is missing for a lookup table with id '%s'", lookupTableDto.id());
    }

    /**
     * Blank means null, empty or whitespace only, per StringUtils.isBlank, so a title of a single
     * space fails.
     */
    private void failIfBlank(String value, String errorMessage, Object... errorMessageArgs) {
        if (StringUtils.isBlank(value)) {
            fail(errorMessage, errorMessageArgs);
        }
    }

    /**
     * Every check ends here: the message is formatted with the arguments and thrown, so validation
     * stops at the first failure and later checks never run.
     */
    private void fail(String errorMessage, Object... errorMessageArgs) {
        throw new BundleContentValidationException(org.graylog2.shared.utilities.StringUtils.f(errorMessage, errorMessageArgs));
    }

    /**
     * Counts distinct extracted values by equals; Stream.distinct keeps null as one value, so two
     * items with null titles count once and fail the size comparison.
     */
    private <T, V> long countUnique(Collection<T> collection, Function<T, V> valueExtractor) {
        return collection.stream()
                .map(valueExtractor)
                .distinct()
                .count();
    }

}
