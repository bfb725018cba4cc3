package org.zennoren.plugins.illuminate.bundle.content;

/**
 * The bundle content breaks a rule of BundleContentValidator; the message names the rule.
 */
public class BundleContentValidationException extends RuntimeException {
    public BundleContentValidationException(String message) {
        super(message);
    }
}
