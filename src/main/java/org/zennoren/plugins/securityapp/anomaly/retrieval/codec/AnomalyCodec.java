/*
 * Turns one JSON anomaly payload, as fed in by AnomalyRetrievalPeriodical, into a message. The
 * message text names the detector and the anomaly grade, and its timestamp is the data end time in
 * UTC. Scalar fields are copied as they are, while the feature_data and entity lists are flattened
 * into one field per entry through fieldName.
 */
package org.zennoren.plugins.securityapp.anomaly.retrieval.codec;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalySource;
import org.zennoren.plugins.securityapp.anomaly.retrieval.AnomalyRetrievalPeriodical;

/**
 * Decodes one anomaly result document (JSON) into a message stamped with the end of its data
 * window. Its plain fields are kept; each feature value becomes "feature_&lt;name&gt;" and each
 * category entity "entity_&lt;name&gt;".
 */
public class AnomalyCodec implements Codec {
    public static final String NAME = "OpenSearchAnomaly";
    private static final Logger LOG = LoggerFactory.getLogger(AnomalyCodec.class);

    private final ObjectMapper objectMapper;

    @Inject
    public AnomalyCodec(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Message decode(RawMessage rawMessage) {
        final AnomalySource anomaly;
        try {
            anomaly = objectMapper.readValue(rawMessage.getPayload(), AnomalySource.class);
        } catch (IOException e) {
            LOG.error("Could not decode anomaly result", e);
            // An unreadable payload is logged and yields null instead of a message.
            return null;
        }
        final Map<String, Object> result = anomaly.fields();
        final Message message = new Message(
                String.format(Locale.ENGLISH, "Anomaly detected by %s with grade %s",
                        result.get(AnomalyRetrievalPeriodical.FIELD_DETECTOR_NAME), result.get("anomaly_grade")),
                "OpenSearch Anomaly Detection",
                new DateTime(anomaly.dataEndTime(), DateTimeZone.UTC));
        result.forEach((name, value) -> {
            // Nested maps and lists are dropped here; only feature_data and entity are unpacked
            // below.
            if (!(value instanceof Map || value instanceof Collection)) {
                message.addField(name, value);
            }
        });
        // A missing list defaults to empty, so no fields are added for it.
        for (Map<String, Object> feature : (List<Map<String, Object>>) result.getOrDefault("feature_data", List.of())) {
            message.addField(fieldName("feature_", feature.get("feature_name")), feature.get("data"));
        }
        for (Map<String, Object> entity : (List<Map<String, Object>>) result.getOrDefault("entity", List.of())) {
            message.addField(fieldName("entity_", entity.get("name")), entity.get("value"));
        }
        return message;
    }

    private static String fieldName(String prefix, Object name) {
        // Each non-word character becomes an underscore, so feature name "bytes-in.sum" yields
        // "feature_bytes_in_sum". A null name yields "feature_null".
        return prefix + String.valueOf(name).replaceAll("\\W", "_");
    }
}
