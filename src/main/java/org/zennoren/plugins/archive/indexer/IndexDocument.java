/*
 * Holds one stored index document as a plain field map, which Jackson reads and writes as a bare
 * JSON object. It turns that map into a Message with a UTC timestamp.
 */
package org.zennoren.plugins.archive.indexer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

import org.graylog2.plugin.Message;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * One stored document of an index, as its fields. An archive segment holds one per line.
 */
public class IndexDocument {
    private final Map<String, Object> fields;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public IndexDocument(Map<String, Object> fields) {
        this.fields = fields;
    }

    @JsonValue
    public Map<String, Object> getFields() {
        return fields;
    }

    public DateTime getTimestamp() {
        // Whatever form the raw timestamp field has, Joda parses it and fixes the zone to UTC.
        return new DateTime(fields.get(Message.FIELD_TIMESTAMP), DateTimeZone.UTC);
    }

    public Message toMessage() {
        // Copies the map, so the document's own fields keep their raw timestamp while the message
        // gets the DateTime.
        final Map<String, Object> messageFields = new HashMap<>(fields);
        messageFields.put(Message.FIELD_TIMESTAMP, getTimestamp());
        return new Message(messageFields);
    }

    @Override
    public String toString() {
        return "IndexDocument" + fields;
    }
}
