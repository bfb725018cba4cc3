// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.lookup.adapters;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The host's CSV file lookup data adapter; only its settings. */
public class CSVFileDataAdapter {
    public static final String NAME = "csvfile";

    public static class Config implements LookupDataAdapterConfiguration {
        private final String path;

        @JsonCreator
        public Config(@JsonProperty("path") String path) {
            this.path = path;
        }

        @JsonProperty("path")
        public String path() {
            return path;
        }
    }
}
