/*
 * Declares the anomaly detection settings as a plugin configuration bean: three parameters, each
 * read under a key built from one shared prefix, with the value assigned here used when the key is
 * unset.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.validators.PositiveDurationValidator;

import java.net.URI;

import org.graylog2.plugin.PluginConfigBean;

public class AnomalyDetectionConfiguration implements PluginConfigBean {
    /**
     * Every key is this prefix plus a suffix, e.g. anomaly_detection_status_sync_interval; the
     * sync periodical and the OpenSearch client inject their values by these constants.
     */
    public static final String PREFIX = "anomaly_detection_";
    public static final String OPENSEARCH_URL = PREFIX + "opensearch_url";
    public static final String STATUS_SYNC_INTERVAL = PREFIX + "status_sync_interval";
    public static final String RETRIEVAL_INTERVAL = PREFIX + "retrieval_interval";

    /**
     * Base URL of the OpenSearch cluster that runs the anomaly detection plugin.
     */
    @Parameter(value = OPENSEARCH_URL)
    private URI openSearchUrl = URI.create("http://localhost:9200");

    /**
     * PositiveDurationValidator rejects zero or negative durations; the one-minute default becomes
     * 60 seconds in the sync periodical.
     */
    @Parameter(value = STATUS_SYNC_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration statusSyncInterval = Duration.minutes(1);

    @Parameter(value = RETRIEVAL_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration retrievalInterval = Duration.minutes(1);
}
