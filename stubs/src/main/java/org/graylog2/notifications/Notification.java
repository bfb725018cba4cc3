// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.notifications;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;

/** A system notification shown to the administrators. */
public class Notification {
    /**
     * Only GENERIC is defined here, while the host's notification type lists many more kinds.
     */
    public enum Type {
        GENERIC
    }

    public enum Severity {
        NORMAL, URGENT
    }

    private final Map<String, Object> details = new LinkedHashMap<>();
    private DateTime timestamp;
    private String node;
    private Type type;
    private Severity severity;

    public Notification(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public Notification addTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Notification addNode(String node) {
        this.node = node;
        return this;
    }

    public Notification addType(Type type) {
        this.type = type;
        return this;
    }

    public Notification addSeverity(Severity severity) {
        this.severity = severity;
        return this;
    }

    public Notification addDetail(String key, Object value) {
        details.put(key, value);
        return this;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public String getNode() {
        return node;
    }

    public Type getType() {
        return type;
    }

    public Severity getSeverity() {
        return severity;
    }

    public Map<String, Object> getDetails() {
        return details;
    }
}
