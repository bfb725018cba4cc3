package org.zennoren.plugins.securityapp.anomaly;

import java.util.Optional;

import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalySearchResults;
import org.zennoren.plugins.securityapp.anomaly.model.DeleteDetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorProfile;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorStatusResponse;
import org.zennoren.plugins.securityapp.anomaly.model.SearchHit;

/**
 * The calls made to the OpenSearch anomaly detection API. Failures throw OpenSearchClientException.
 */
public interface OpenSearchClient {
    boolean anomalyPluginInstalled();

    DetectorResponse createAnomalyDetector(AnomalyDetector detector);

    boolean detectorExists(String detectorId);

    Optional<SearchHit> findDetectorByName(String name);

    DetectorStatusResponse startDetector(String detectorId);

    DetectorStatusResponse stopDetector(String detectorId);

    DetectorProfile getDetectorProfile(String detectorId, boolean all);

    DeleteDetectorResponse deleteDetectorById(String detectorId);

    /**
     * Anomalies (results with an anomaly grade above 0) of the detector whose data ends within the
     * given epoch milliseconds, oldest first.
     */
    AnomalySearchResults searchAnomalies(String detectorId, long startMillis, long endMillis, int pageNumber, int pageSize);
}
