/*
 * Wraps segment streams for compression; GZIP, the only constant, wraps an output stream to
 * compress and an input stream to decompress.
 */
package org.zennoren.plugins.archive.segment.compression;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * How the content of an archive segment file is compressed.
 */
public enum CompressionType {
    GZIP;

    public OutputStream compress(OutputStream out) throws IOException {
        return new GZIPOutputStream(out);
    }

    public InputStream decompress(InputStream in) throws IOException {
        // GZIPInputStream reads the gzip header as it is built, so content that is not gzip fails
        // here with IOException.
        return new GZIPInputStream(in);
    }
}
