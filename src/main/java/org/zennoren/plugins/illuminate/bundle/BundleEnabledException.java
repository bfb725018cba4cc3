/*
 * Subtype of BundleOperationException, which is unchecked; it carries only a message, with no
 * cause.
 */
package org.zennoren.plugins.illuminate.bundle;

public class BundleEnabledException extends BundleOperationException {
    public BundleEnabledException(String message) {
        super(message);
    }
}
