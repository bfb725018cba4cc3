// Stand-in for OpenSearch's anomaly detection REST API: the calls the plugin's client makes, detectors and results in memory.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Listens on the port of anomaly_detection_opensearch_url when that points at 127.0.0.1.
 * Detectors are created DISABLED, are INIT for a second after a start, then RUNNING, and DISABLED
 * again after a stop; a running detector cannot be deleted. Result documents are posted to
 * /.opendistro-anomaly-results/_doc and searched with term and range filters, oldest data first.
 */
@Singleton
public class AnomalyDetectionStandIn implements StandInServer {
    private static final String DETECTORS = "/_plugins/_anomaly_detection/detectors";
    private static final Pattern DETECTOR = Pattern.compile(DETECTORS + "/([^/_][^/]*)(/_start|/_stop|/_profile)?");
    private static final long INIT_MILLIS = 1000;

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final URI openSearchUrl;
    private final Map<String, Detector> detectors = new ConcurrentHashMap<>();
    private final List<JsonNode> results = new ArrayList<>();
    private HttpServer server;

    private record Answer(int status, Object body) {
    }

    private static class Detector {
        final JsonNode definition;
        volatile long startedAt = -1;

        Detector(JsonNode definition) {
            this.definition = definition;
        }

        String state() {
            // A detector is INIT for a fixed second after its start request here, whereas the
            // plugin's real INIT lasts until its model has seen enough data.
            return startedAt < 0 ? "DISABLED" : System.currentTimeMillis() - startedAt < INIT_MILLIS ? "INIT" : "RUNNING";
        }
    }

    @Inject
    public AnomalyDetectionStandIn(@Named("anomaly_detection_opensearch_url") URI openSearchUrl) {
        this.openSearchUrl = openSearchUrl;
    }

    @Override
    public void start() throws IOException {
        if (!"127.0.0.1".equals(openSearchUrl.getHost())) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", openSearchUrl.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        final byte[] request = exchange.getRequestBody().readAllBytes();
        final JsonNode body = request.length == 0 ? objectMapper.createObjectNode() : objectMapper.readTree(request);
        final String path = exchange.getRequestURI().getPath();
        final Answer answer = answer(exchange.getRequestMethod() + " " + path, body);
        final byte[] response = objectMapper.writeValueAsBytes(answer.body());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.status(), response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private synchronized Answer answer(String call, JsonNode body) {
        switch (call) {
            case "GET /_cat/plugins":
                return new Answer(200, List.of(Map.of("name", "standin", "component", "opensearch-anomaly-detection", "version", "1.3.0.0")));
            case "POST " + DETECTORS:
                return create(body);
            case "POST " + DETECTORS + "/_search":
                final List<Map<String, Object>> found = new ArrayList<>();
                detectors.forEach((id, detector) -> {
                    // Detector search returns every match and ignores from and size, where
                    // OpenSearch returns 10 hits unless told otherwise.
                    if (matches(body.path("query"), detector.definition)) {
                        found.add(hit(".opendistro-anomaly-detectors", id, 0, detector.definition));
                    }
                });
                return new Answer(200, Map.of("hits", Map.of("total", Map.of("value", found.size(), "relation", "eq"), "hits", found)));
            case "POST " + DETECTORS + "/results/_search":
                return searchResults(body);
            case "POST /.opendistro-anomaly-results/_doc":
                results.add(body);
                // The id is the document's position in the list, not a generated id as OpenSearch
                // gives.
                return new Answer(201, Map.of("_index", ".opendistro-anomaly-results", "_id", String.valueOf(results.size() - 1), "result", "created"));
            default:
                final Matcher matcher = DETECTOR.matcher(call.substring(call.indexOf(' ') + 1));
                return matcher.matches() ? detectorCall(call.substring(0, call.indexOf(' ')), matcher.group(1), matcher.group(2) == null ? "" : matcher.group(2))
                        : error(404, "no handler found for " + call);
        }
    }

    private Answer create(JsonNode definition) {
        final String name = definition.path("name").asText();
        for (Map.Entry<String, Detector> entry : detectors.entrySet()) {
            if (entry.getValue().definition.path("name").asText().equals(name)) {
                return error(400, "Cannot create anomaly detector with name [" + name + "] as it's already used by detector [" + entry.getKey() + "]");
            }
        }
        // Only the name is checked before storing, unlike the real plugin, which also validates
        // the rest of the definition.
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        detectors.put(id, new Detector(definition));
        return new Answer(201, Map.of("_id", id, "_version", 1, "_seq_no", 0, "_primary_term", 1, "anomaly_detector", definition));
    }

    private Answer detectorCall(String method, String id, String action) {
        final Detector detector = detectors.get(id);
        if (detector == null) {
            return method.equals("DELETE") ? new Answer(404, deleted(id, "not_found")) : error(404, "Can't find detector with id: " + id);
        }
        switch (method + " " + action) {
            case "GET ":
                return new Answer(200, Map.of("_id", id, "_version", 1, "_seq_no", 0, "_primary_term", 1, "anomaly_detector", detector.definition));
            case "POST /_start":
                detector.startedAt = System.currentTimeMillis();
                return new Answer(200, Map.of("_id", id, "_version", 1, "_seq_no", 1, "_primary_term", 1));
            case "POST /_stop":
                detector.startedAt = -1;
                return new Answer(200, Map.of("_id", id, "_version", 0, "_seq_no", 0, "_primary_term", 0));
            case "GET /_profile":
                return new Answer(200, Map.of("state", detector.state()));
            case "DELETE ":
                if (detector.startedAt >= 0) {
                    return error(400, "Detector job is running: " + id);
                }
                detectors.remove(id);
                return new Answer(200, deleted(id, "deleted"));
            default:
                return error(405, "Incorrect HTTP method " + method + " for " + action);
        }
    }

    private Answer searchResults(JsonNode body) {
        final List<Integer> matching = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            if (matches(body.path("query"), results.get(i))) {
                matching.add(i);
            }
        }
        // Results are always ordered by data_end_time, ascending, and any sort in the request is
        // ignored, unlike OpenSearch.
        matching.sort(Comparator.comparingLong(i -> results.get(i).path("data_end_time").asLong()));
        final int from = Math.min(body.path("from").asInt(0), matching.size());
        final List<Map<String, Object>> hits = new ArrayList<>();
        for (int i : matching.subList(from, Math.min(from + body.path("size").asInt(10), matching.size()))) {
            hits.add(hit(".opendistro-anomaly-results", String.valueOf(i), i, results.get(i)));
        }
        return new Answer(200, Map.of("hits", Map.of("total", Map.of("value", matching.size(), "relation", "eq"), "hits", hits)));
    }

    /** Evaluates match_all, term (on the field, also as name.keyword) and range queries, and bool filters of them. */
    private static boolean matches(JsonNode query, JsonNode document) {
        // Only bool filter clauses are read here, and must, should and must_not are ignored; an
        // unknown query kind matches every document, where OpenSearch would apply it or reject it.
        if (query.has("bool")) {
            for (JsonNode filter : query.get("bool").path("filter")) {
                if (!matches(filter, document)) {
                    return false;
                }
            }
        } else if (query.has("term")) {
            final Map.Entry<String, JsonNode> term = query.get("term").fields().next();
            // The field and value are compared as whole text, so a term on an analysed field
            // matches only the exact text, not its tokens as in OpenSearch.
            return document.path(term.getKey().replace(".keyword", "")).asText().equals(term.getValue().asText());
        } else if (query.has("range")) {
            final Map.Entry<String, JsonNode> range = query.get("range").fields().next();
            // A missing field reads as 0 and values compare as doubles, so date strings are not
            // parsed as OpenSearch would parse them.
            final double value = document.path(range.getKey()).asDouble();
            final JsonNode bounds = range.getValue();
            return (!bounds.has("gte") || value >= bounds.get("gte").asDouble()) && (!bounds.has("gt") || value > bounds.get("gt").asDouble())
                    && (!bounds.has("lte") || value <= bounds.get("lte").asDouble()) && (!bounds.has("lt") || value < bounds.get("lt").asDouble());
        }
        return true;
    }

    private static Map<String, Object> hit(String index, String id, int sequenceNumber, JsonNode source) {
        return Map.of("_index", index, "_type", "_doc", "_id", id, "_version", 1, "_seq_no", sequenceNumber,
                "_primary_term", 1, "_score", 1.0, "_source", source);
    }

    private static Map<String, Object> deleted(String id, String result) {
        return Map.of("_index", ".opendistro-anomaly-detectors", "_type", "_doc", "_id", id, "_version", 2, "result", result,
                "forced_refresh", true, "_shards", Map.of("total", 2, "successful", 1, "failed", 0), "_seq_no", 1, "_primary_term", 1);
    }

    private static Answer error(int status, String reason) {
        final Map<String, Object> cause = Map.of("type", status == 404 ? "resource_not_found_exception" : "illegal_argument_exception", "reason", reason);
        final Map<String, Object> error = new HashMap<>(cause);
        error.put("root_cause", List.of(cause));
        return new Answer(status, Map.of("error", error, "status", status));
    }
}
