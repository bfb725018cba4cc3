/*
 * Pairs a file name from a bundle with its raw bytes, and is built through the nested Builder.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.google.auto.value.AutoValue;

/**
 * One file read from a bundle: its name and its bytes.
 */
@AutoValue
public abstract class BundleFile {
    public abstract String fileName();

    /**
     * Silences the AutoValue warning about a mutable array property.
     */
    @SuppressWarnings("mutable")
    public abstract byte[] data();

    public static Builder builder() {
        return new AutoValue_BundleFile.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder fileName(String fileName);

        public abstract Builder data(byte[] data);

        public abstract BundleFile build();
    }
}
