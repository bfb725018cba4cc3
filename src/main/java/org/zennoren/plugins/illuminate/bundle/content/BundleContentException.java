package org.zennoren.plugins.illuminate.bundle.content;

/**
 * A file of the bundle is missing or cannot be read.
 */
public class BundleContentException extends RuntimeException {
    public BundleContentException(String message) {
        super(message);
    }

    public BundleContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
