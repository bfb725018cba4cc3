/*
 * Builds HTTP requests against the configured OpenSearch base URL with OkHttp, sends request
 * bodies serialized as JSON with Jackson, and maps each answer back to a model type. Every public
 * call goes through execute, which reads the body once and uses the status code and a per-call
 * predicate to decide whether to parse the body or throw OpenSearchClientException. Network and
 * parse failures are wrapped in that exception too. Each caller picks the predicate: only 2xx, 2xx
 * plus 404, or any status.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntPredicate;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalySearchResults;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalySource;
import org.zennoren.plugins.securityapp.anomaly.model.ApiError;
import org.zennoren.plugins.securityapp.anomaly.model.DeleteDetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorProfile;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorStatusResponse;
import org.zennoren.plugins.securityapp.anomaly.model.SearchHit;

/**
 * Talks to the anomaly detection REST API of the OpenSearch cluster at the configured URL.
 */
public class OpenSearchClientImpl implements OpenSearchClient {
    /**
     * Relative path with no leading slash, since baseUrl always ends in a slash; each detector
     * call appends an id, an action or a search path to it.
     */
    private static final String DETECTORS = "_plugins/_anomaly_detection/detectors";
    private static final MediaType JSON = MediaType.get("application/json");
    /**
     * Rejects every status code, so execute parses only 2xx answers and throws on all others.
     */
    private static final IntPredicate ONLY_SUCCESS = code -> false;
    /**
     * Lets a 404 answer be parsed as a normal result, so callers learn of an absent detector or
     * index from the body instead of catching an exception.
     */
    private static final IntPredicate NOT_FOUND = code -> code == 404;

    private final OkHttpClient httpClient;
    private final ObjectMapper objectMapper;
    private final String baseUrl;

    @Inject
    public OpenSearchClientImpl(OkHttpClient httpClient, ObjectMapper objectMapper,
                                @Named(AnomalyDetectionConfiguration.OPENSEARCH_URL) URI openSearchUrl) {
        this.httpClient = httpClient;
        this.objectMapper = objectMapper;
        this.baseUrl = StringUtils.appendIfMissing(openSearchUrl.toString(), "/");
    }

    @Override
    public boolean anomalyPluginInstalled() {
        // The JSON cat API answers with an array holding one object per installed plugin and node,
        // so the loop scans every entry.
        final JsonNode plugins = execute(request("_cat/plugins?format=json").build(), JsonNode.class, ONLY_SUCCESS);
        for (JsonNode plugin : plugins) {
            // path and asText give an empty string for an entry without component, so such an
            // entry simply fails the match.
            if ("opensearch-anomaly-detection".equals(plugin.path("component").asText())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DetectorResponse createAnomalyDetector(AnomalyDetector detector) {
        return execute(post(DETECTORS, detector), DetectorResponse.class, ONLY_SUCCESS);
    }

    @Override
    public boolean detectorExists(String detectorId) {
        // A 404 body has no _id, so an unknown detector yields false; a found detector's body
        // carries its _id and yields true.
        return execute(request(DETECTORS + "/" + detectorId).build(), JsonNode.class, NOT_FOUND).has("_id");
    }

    /**
     * A missing detectors index (no detector was ever made) answers 404 and means no detector.
     */
    @Override
    public Optional<SearchHit> findDetectorByName(String name) {
        // Exact term match on the keyword subfield of name; Map.of throws NullPointerException for
        // a null name before any request is sent.
        final Map<String, Object> query = Map.of("query", Map.of("term", Map.of("name.keyword", name)));
        final JsonNode hits = execute(post(DETECTORS + "/_search", query), JsonNode.class, NOT_FOUND).path("hits").path("hits");
        // path returns a missing node when hits are absent, and its size is 0, so a 404 body also
        // gives empty; with several hits only the first is returned.
        return hits.size() == 0 ? Optional.empty() : Optional.of(objectMapper.convertValue(hits.get(0), SearchHit.class));
    }

    /**
     * A refused start answers with an error body, which the response carries.
     */
    @Override
    public DetectorStatusResponse startDetector(String detectorId) {
        // Accepts every status code, so a refused start is parsed into the response rather than
        // thrown; only I/O and parse failures throw.
        return execute(post(DETECTORS + "/" + detectorId + "/_start", null), DetectorStatusResponse.class, code -> true);
    }

    @Override
    public DetectorStatusResponse stopDetector(String detectorId) {
        // As with start, every status code is parsed into the response.
        return execute(post(DETECTORS + "/" + detectorId + "/_stop", null), DetectorStatusResponse.class, code -> true);
    }

    @Override
    public DetectorProfile getDetectorProfile(String detectorId, boolean all) {
        // With all set, ?_all=true is appended to the profile path; otherwise the plain path is
        // sent.
        return execute(request(DETECTORS + "/" + detectorId + "/_profile" + (all ? "?_all=true" : "")).build(),
                DetectorProfile.class, ONLY_SUCCESS);
    }

    /**
     * An unknown detector answers 404 with the result "not_found".
     */
    @Override
    public DeleteDetectorResponse deleteDetectorById(String detectorId) {
        return execute(request(DETECTORS + "/" + detectorId).delete().build(), DeleteDetectorResponse.class, NOT_FOUND);
    }

    @Override
    public AnomalySearchResults searchAnomalies(String detectorId, long startMillis, long endMillis, int pageNumber, int pageSize) {
        // from is zero-based: page 2 with size 50 gives from 100. The three filters require the
        // detector id, a data end time from startMillis to endMillis inclusive, and an anomaly
        // grade above 0. Hits are sorted by data end time ascending, and version and
        // seq_no_primary_term ask for those values on every hit.
        final Map<String, Object> query = Map.of(
                "from", pageNumber * pageSize,
                "size", pageSize,
                "version", true,
                "seq_no_primary_term", true,
                "sort", List.of(Map.of(AnomalySource.FIELD_DATA_END_TIME, "asc")),
                "query", Map.of("bool", Map.of("filter", List.of(
                        Map.of("term", Map.of("detector_id", detectorId)),
                        Map.of("range", Map.of(AnomalySource.FIELD_DATA_END_TIME, Map.of("gte", startMillis, "lte", endMillis))),
                        Map.of("range", Map.of("anomaly_grade", Map.of("gt", 0)))))));
        return execute(post(DETECTORS + "/results/_search", query), AnomalySearchResults.class, ONLY_SUCCESS);
    }

    private Request.Builder request(String path) {
        return new Request.Builder().url(baseUrl + path);
    }

    /**
     * A null body is sent as zero bytes because OkHttp requires a body for POST; the JSON media
     * type is set either way.
     */
    private Request post(String path, Object body) {
        try {
            return request(path).post(RequestBody.create(body == null ? new byte[0] : objectMapper.writeValueAsBytes(body), JSON)).build();
        } catch (IOException e) {
            // No ApiError exists here, as no request was sent.
            throw new OpenSearchClientException("Could not write request to " + path, null, e);
        }
    }

    /**
     * Reads the answer as the given type when it succeeded or its status code is one that answers;
     * throws otherwise.
     */
    private <T> T execute(Request request, Class<T> type, IntPredicate answers) {
        // encodedPath leaves out the host and the query string, e.g. GET /_cat/plugins, and this
        // label appears in every error message.
        final String call = request.method() + " " + request.url().encodedPath();
        // try-with-resources closes the response and frees its connection on every path, including
        // the throws below.
        try (Response response = httpClient.newCall(request).execute()) {
            // Read fully before the status check, so the parse branch and the error branch use the
            // same bytes.
            final byte[] body = response.body().bytes();
            if (response.isSuccessful() || answers.test(response.code())) {
                return objectMapper.readValue(body, type);
            }
            // Locale.ENGLISH keeps the formatting fixed, e.g. OpenSearch answered 500 to GET
            // /_cat/plugins.
            throw new OpenSearchClientException(String.format(Locale.ENGLISH, "OpenSearch answered %d to %s", response.code(), call),
                    readError(body), null);
        } catch (IOException e) {
            // Also catches Jackson failures to parse an accepted body, since Jackson's processing
            // exceptions extend IOException; no ApiError is attached here.
            throw new OpenSearchClientException("OpenSearch call " + call + " failed: " + e.getMessage(), null, e);
        }
    }

    /**
     * Never throws and returns null for a body that is not JSON or whose error field is missing or
     * not an object; otherwise the whole body, not only error, is converted.
     */
    private ApiError readError(byte[] body) {
        try {
            final JsonNode error = objectMapper.readTree(body);
            return error.path("error").isObject() ? objectMapper.convertValue(error, ApiError.class) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
