/*
 * Checked exception that carries only a message; SigmaEventProcessor rethrows it as
 * IllegalStateException.
 */
package org.zennoren.plugins.securityapp.sigma.query;

public class SigmaQueryCreationException extends Exception {
    public SigmaQueryCreationException(String message) {
        super(message);
    }
}
