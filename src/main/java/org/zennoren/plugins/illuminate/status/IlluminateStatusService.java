/*
 * Reports whether the current and the deprecated Illuminate content is present, either as a status
 * value or as metric counters. getIlluminateStatus combines an active-bundle check from the bundle
 * DAO with a deprecated check. That check looks for matching pipelines in the pipeline store and,
 * failing that, for matching content packs that have installation records. publishStatusMetrics
 * evaluates both states and bumps one counter of each enabled/disabled pair per call.
 */
package org.zennoren.plugins.illuminate.status;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.Iterables;
import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.bson.conversions.Bson;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.pipelineprocessor.db.mongodb.MongoDbPipelineService;
import org.graylog2.contentpacks.ContentPackPersistenceService;
import org.graylog2.shared.utilities.StringUtils;
import org.mongojack.DBQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IlluminateStatusService {

    private final Logger LOG = LoggerFactory.getLogger(IlluminateStatusService.class);
    private static final String INSTALLATION_COUNT = "installation_count";
    private static final String DEPRECATED_ILLUMINATE = "deprecatedIlluminate";
    private static final String ILLUMINATE = "illuminate";
    private static final String ENABLED = "true";
    private static final String DISABLED = "false";

    private final MongoDbPipelineService dbPipelineService;
    private final ContentPackPersistenceService contentPackPersistenceService;
    private final BundleDao bundleDao;

    private final Pattern contentPackNamePattern;
    private final Pattern pipelineNamePattern;
    private final Pattern pipelineSourcePattern;

    // Metrics
    private final Counter deprecatedIlluminateEnabledMetric;
    private final Counter deprecatedIlluminateDisabledMetric;
    private final Counter illuminateEnabledMetric;
    private final Counter illuminateDisabledMetric;

    @Inject
    public IlluminateStatusService(MongoDbPipelineService dbPipelineService,
                                   ContentPackPersistenceService contentPackPersistenceService,
                                   BundleDao bundleDao,
                                   MetricRegistry metricRegistry) {

        this.dbPipelineService = dbPipelineService;
        this.contentPackPersistenceService = contentPackPersistenceService;
        this.bundleDao = bundleDao;

        // Unanchored when used as a database regex, so a name matches if it contains the literal
        // prefix, one whitespace character, "1." and a digit anywhere. A name ending in "1.4"
        // matches, and so does one ending in "1.10", because finding "1.1" is enough.
        contentPackNamePattern = Pattern.compile("Graylog Illuminate\\s1\\.[0-9]");

        // The title must start with "Illuminate:", while the source only has to contain it
        // somewhere; both must hold for a pipeline to count.
        pipelineNamePattern = Pattern.compile("^Illuminate:");
        pipelineSourcePattern = Pattern.compile("Illuminate:");

        // MetricRegistry.counter returns the already registered counter when the name exists, so
        // several instances of this service share the same four counters.
        deprecatedIlluminateEnabledMetric = metricRegistry.counter(buildMetricName(DEPRECATED_ILLUMINATE, ENABLED));
        deprecatedIlluminateDisabledMetric = metricRegistry.counter(buildMetricName(DEPRECATED_ILLUMINATE, DISABLED));
        illuminateEnabledMetric = metricRegistry.counter(buildMetricName(ILLUMINATE, ENABLED));
        illuminateDisabledMetric = metricRegistry.counter(buildMetricName(ILLUMINATE, DISABLED));
    }

    /**
     * Prefixes the runtime class name; for example (ILLUMINATE, ENABLED) gives
     * "org.zennoren.plugins.illuminate.status.IlluminateStatusService.illuminate.true".
     */
    private String buildMetricName(String version, String enabled) {
        return MetricRegistry.name(getClass(), StringUtils.f("%s.%s", version, enabled));
    }

    /**
     * Nothing is cached: each call reruns the pipeline count, the content-pack aggregation when no
     * pipeline matches, and the bundle DAO lookup.
     */
    public IlluminateStatus getIlluminateStatus() {
        return IlluminateStatus.builder()
                .deprecatedIlluminateEnabled(deprecatedIlluminateInstalled())
                .illuminateEnabled(bundleDao.hasActiveBundle())
                .build();
    }

    /**
     * Counters only grow, so they record how many publications saw each state rather than the
     * current state; a reader compares the increments within each enabled/disabled pair.
     */
    public void publishStatusMetrics() {
        IlluminateStatus illuminateStatus = getIlluminateStatus();

        if (illuminateStatus.illuminateEnabled()) {
            illuminateEnabledMetric.inc();
            LOG.debug("Illuminate is enabled.");
        } else {
            illuminateDisabledMetric.inc();
            LOG.debug("Illuminate is disabled.");
        }

        if (deprecatedIlluminateInstalled()) {
            deprecatedIlluminateEnabledMetric.inc();
            LOG.debug("deprecated Illuminate is enabled.");
        } else {
            deprecatedIlluminateDisabledMetric.inc();
            LOG.debug("deprecated Illuminate is disabled.");
        }
    }

    private boolean deprecatedIlluminateInstalled() {
        // Short-circuits, so the content-pack aggregation runs only when no matching pipeline
        // exists.
        return deprecatedIlluminatePipelinesInstalled() || deprecatedIlluminateContentPacksInstalled();
    }

    private boolean deprecatedIlluminatePipelinesInstalled() {
        // A pipeline is counted only if both its title and its source match; the count is compared
        // with zero, so a single match is enough.
        final long pipelineCount = dbPipelineService.count(DBQuery.and(
                DBQuery.regex("title", pipelineNamePattern),
                DBQuery.regex("source", pipelineSourcePattern)));
        return pipelineCount > 0;
    }

    /**
     * The lookup joins each matching pack's id to content_pack_id in content_packs_installations.
     * The projection replaces the joined array with its length, so a pack without installation
     * records drops out at the final match stage.
     */
    private boolean deprecatedIlluminateContentPacksInstalled() {

        // Find deprecated Illuminate content packs with at least one entry in content_packs_installations
        List<Bson> aggregates = Arrays.asList(
                Aggregates.match(Filters.regex("name", contentPackNamePattern)),
                Aggregates.lookup("content_packs_installations", "id", "content_pack_id", "result"),
                Aggregates.project(new BasicDBObject(INSTALLATION_COUNT, new BasicDBObject("$size", "$result"))),
                Aggregates.match(Filters.gt(INSTALLATION_COUNT, 0))
        );
        // Iterables.size walks the whole aggregation result; every document surviving the last
        // stage has installation_count of at least 1, so any result means an installed deprecated
        // pack.
        return Iterables.size(contentPackPersistenceService.aggregate(aggregates)) > 0;
    }
}
