// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.streams;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.types.ObjectId;
import org.graylog2.indexer.IndexSet;
import org.graylog2.plugin.streams.Stream;

/** A stream and its stored fields; this stand-in keeps no rules or outputs. */
public class StreamImpl implements Stream {
    private final ObjectId id;
    private final Map<String, Object> fields;

    public StreamImpl(ObjectId id, Map<String, Object> fields, List<?> streamRules, Set<?> outputs, IndexSet indexSet) {
        this.id = id;
        this.fields = fields;
    }

    @Override
    public String getId() {
        return id.toHexString();
    }

    @Override
    public String getTitle() {
        return (String) fields.get("title");
    }

    @Override
    public Map<String, Object> getFields() {
        return fields;
    }
}
