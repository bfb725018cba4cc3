package org.zennoren.plugins.report.rest.chromedriver;

import java.util.List;

/**
 * The browser could not render a report; the message carries the browser's console log.
 */
public class ChromeDriverException extends Exception {
    public ChromeDriverException(String message, List<String> browserLogs, Exception cause) {
        super(message + " Browser log: " + browserLogs, cause);
    }
}
