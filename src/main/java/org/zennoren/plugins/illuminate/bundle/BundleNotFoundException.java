/*
 * Subtype of BundleOperationException, which is unchecked; it carries only a message, with no
 * cause.
 */
package org.zennoren.plugins.illuminate.bundle;

public class BundleNotFoundException extends BundleOperationException {
    public BundleNotFoundException(String message) {
        super(message);
    }
}
