/*
 * Walks the detector configs, asks OpenSearch for the status of each one that is enabled and has
 * an OpenSearch id, and writes a status and error message back only when the reported status
 * differs from the stored one.
 */
package org.zennoren.plugins.securityapp.anomaly;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;

/**
 * Stores the state that OpenSearch reports for each enabled detector, e.g. INIT turning RUNNING.
 */
@Singleton
public class DetectorStatusSyncService {
    private final OpenSearchAnomalyDetectorService detectorService;

    @Inject
    public DetectorStatusSyncService(OpenSearchAnomalyDetectorService detectorService) {
        this.detectorService = detectorService;
    }

    /**
     * synchronized so two syncs never interleave their reads and writes on this singleton.
     */
    public synchronized void syncStatuses() {
        for (DetectorConfig config : detectorService.getConfigurations()) {
            if (config.enabled() && config.openSearchId() != null) {
                final AnomalyDetectorStatus status = detectorService.getCurrentStatus(config.openSearchId());
                // A null stored status never equals a status name, so it is always overwritten;
                // UNKNOWN is stored with the message Sync Error, any other status with an empty
                // message.
                if (!status.name().equals(config.currentStatus())) {
                    detectorService.updateCurrentStatus(config, status.name(),
                            status == AnomalyDetectorStatus.UNKNOWN ? "Sync Error" : "");
                }
            }
        }
    }
}
