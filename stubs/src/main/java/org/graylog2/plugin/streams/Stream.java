// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.streams;

import java.util.Map;

/** A stream: messages matching its rules, written to its index set. */
public interface Stream {
    enum MatchingType {
        AND, OR;

        public static final MatchingType DEFAULT = AND;
    }

    String getId();

    String getTitle();

    Map<String, Object> getFields();
}
