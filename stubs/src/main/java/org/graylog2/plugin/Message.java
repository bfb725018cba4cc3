// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/** A log message: named fields, with an id, a message text, a source and a timestamp. */
public class Message {
    public static final String FIELD_ID = "_id";
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_TIMESTAMP = "timestamp";

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public Message(String message, String source, DateTime timestamp) {
        fields.put(FIELD_ID, UUID.randomUUID().toString());
        fields.put(FIELD_MESSAGE, message);
        fields.put(FIELD_SOURCE, source);
        fields.put(FIELD_TIMESTAMP, timestamp.withZone(DateTimeZone.UTC));
    }

    public Message(Map<String, Object> fields) {
        this.fields.putAll(fields);
        this.fields.putIfAbsent(FIELD_ID, UUID.randomUUID().toString());
    }

    public String getId() {
        return String.valueOf(fields.get(FIELD_ID));
    }

    public DateTime getTimestamp() {
        return (DateTime) fields.get(FIELD_TIMESTAMP);
    }

    public Object getField(String key) {
        return fields.get(key);
    }

    public void addField(String key, Object value) {
        fields.put(key, value);
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    /** A message is complete when it has an id, a message text, a source and a timestamp. */
    public boolean isComplete() {
        return fields.get(FIELD_TIMESTAMP) instanceof DateTime
                && hasText(FIELD_ID) && hasText(FIELD_MESSAGE) && hasText(FIELD_SOURCE);
    }

    private boolean hasText(String key) {
        final Object value = fields.get(key);
        return value != null && !value.toString().isEmpty();
    }

    @Override
    public String toString() {
        return "Message" + fields;
    }
}
