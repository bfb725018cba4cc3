package org.zennoren.plugins.archive.segment.checksum;

/**
 * Checksums of archive segments.
 */
public final class Checksum {
    private Checksum() {
    }

    public enum Type {
        NONE, CRC32
    }
}
