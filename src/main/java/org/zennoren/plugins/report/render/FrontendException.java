package org.zennoren.plugins.report.render;

/**
 * The render page reported an error instead of a rendered report.
 */
public class FrontendException extends RuntimeException {
    public FrontendException(String message) {
        super(message);
    }
}
