/*
 * Periodically fetches new anomaly results for each enabled detector that has an OpenSearch id,
 * and pushes each result into the input buffer as a raw message for AnomalyCodec. doRun loads
 * per-detector progress from cluster config, calls retrieve for each such detector, and writes the
 * progress back after each one. retrieve pages through results from just after the last data end
 * time seen up to the run's start time. It tags each result with the detector's name and advances
 * that detector's stored end time.
 */
package org.zennoren.plugins.securityapp.anomaly.retrieval;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.joschi.jadconfig.util.Duration;

import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.plugin.periodical.Periodical;
import org.zennoren.plugins.securityapp.anomaly.AnomalyDetectionConfiguration;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchAnomalyDetectorService;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchClient;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalySearchResults;
import org.zennoren.plugins.securityapp.anomaly.retrieval.codec.AnomalyCodec;

/**
 * Every anomaly_detection_retrieval_interval, fetches the anomalies that the enabled detectors
 * found since the last run and feeds them as messages through the OpenSearchAnomaly codec.
 */
public class AnomalyRetrievalPeriodical extends Periodical {
    /**
     * Added to every payload; AnomalyCodec reads it back to name the detector in the message text.
     */
    public static final String FIELD_DETECTOR_NAME = "detector_name";
    private static final int PAGE_SIZE = 500;

    private final OpenSearchAnomalyDetectorService detectorService;
    private final OpenSearchClient openSearchClient;
    private final ClusterConfigService clusterConfigService;
    private final InputBuffer inputBuffer;
    private final ObjectMapper objectMapper;
    private final int periodSeconds;

    @Inject
    public AnomalyRetrievalPeriodical(OpenSearchAnomalyDetectorService detectorService,
                                      OpenSearchClient openSearchClient,
                                      ClusterConfigService clusterConfigService,
                                      InputBuffer inputBuffer,
                                      ObjectMapper objectMapper,
                                      @Named(AnomalyDetectionConfiguration.RETRIEVAL_INTERVAL) Duration interval) {
        this.detectorService = detectorService;
        this.openSearchClient = openSearchClient;
        this.clusterConfigService = clusterConfigService;
        this.inputBuffer = inputBuffer;
        this.objectMapper = objectMapper;
        // The interval is cut to whole seconds and cast to int. It serves as both the first delay
        // and the period, so the first run comes one full interval after start.
        this.periodSeconds = (int) interval.toSeconds();
    }

    @Override
    public boolean runsForever() {
        return false;
    }

    @Override
    public int getInitialDelaySeconds() {
        return periodSeconds;
    }

    @Override
    public int getPeriodSeconds() {
        return periodSeconds;
    }

    @Override
    public synchronized void doRun() {
        // State starts empty when none is stored yet. A single now is taken for the whole run, so
        // every detector's window ends at the same instant. Writing after each detector keeps
        // earlier detectors' progress if a later retrieve throws.
        final RetrievalState state = Optional.ofNullable(clusterConfigService.get(RetrievalState.class)).orElseGet(RetrievalState::new);
        final long now = System.currentTimeMillis();
        for (DetectorConfig config : detectorService.getConfigurations()) {
            if (config.enabled() && config.openSearchId() != null) {
                retrieve(config, state, now);
                clusterConfigService.write(state);
            }
        }
    }

    private void retrieve(DetectorConfig config, RetrievalState state, long now) {
        final String detectorId = config.openSearchId();
        // Example: a stored end time of 1000 gives from = 1001. A detector seen for the first time
        // defaults to -1 and so starts at 0.
        final long from = state.lastDataEndTimes.getOrDefault(detectorId, -1L) + 1;
        List<AnomalySearchResults.SearchHit> hits;
        int page = 0;
        do {
            // page++ requests page 0 first. Paging stops at the first page shorter than PAGE_SIZE:
            // 1200 hits take pages of 500, 500 and 200, while exactly 1000 hits need a third,
            // empty request.
            hits = openSearchClient.searchAnomalies(detectorId, from, now, page++, PAGE_SIZE).hits();
            for (AnomalySearchResults.SearchHit hit : hits) {
                // The fields are copied so that adding detector_name leaves the hit untouched; a
                // source field with the same name is overwritten.
                final Map<String, Object> payload = new LinkedHashMap<>(hit.source().fields());
                payload.put(FIELD_DETECTOR_NAME, config.name());
                final RawMessage rawMessage;
                try {
                    rawMessage = new RawMessage(objectMapper.writeValueAsBytes(payload));
                } catch (JsonProcessingException e) {
                    throw new UncheckedIOException(e);
                }
                rawMessage.setCodecName(AnomalyCodec.NAME);
                inputBuffer.insert(rawMessage);
                // Math::max keeps the latest end time whatever order the hits arrive in. The map
                // is persisted only when doRun writes the state.
                state.lastDataEndTimes.merge(detectorId, hit.source().dataEndTime(), Math::max);
            }
        } while (hits.size() == PAGE_SIZE);
    }

    /**
     * The data end time of the last anomaly fed in, per OpenSearch detector id.
     */
    public static class RetrievalState {
        @JsonProperty("last_data_end_times")
        public Map<String, Long> lastDataEndTimes = new HashMap<>();
    }
}
