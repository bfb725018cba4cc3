// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.storage;

/** The distribution and version of the search cluster. */
public class SearchVersion {
    public enum Distribution {
        ELASTICSEARCH, OPENSEARCH
    }

    public static class Version {
        private final int majorVersion;

        public Version(int majorVersion) {
            this.majorVersion = majorVersion;
        }

        public int getMajorVersion() {
            return majorVersion;
        }
    }

    private final Distribution distribution;
    private final Version version;

    public SearchVersion(Distribution distribution, Version version) {
        this.distribution = distribution;
        this.version = version;
    }

    public Version version() {
        return version;
    }

    public boolean isElasticsearch() {
        return distribution == Distribution.ELASTICSEARCH;
    }

    public boolean isOpenSearch() {
        return distribution == Distribution.OPENSEARCH;
    }

    @Override
    public String toString() {
        return distribution + ":" + version.getMajorVersion();
    }
}
