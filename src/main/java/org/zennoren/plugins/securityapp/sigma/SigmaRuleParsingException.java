/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package org.zennoren.plugins.securityapp.sigma;

public class SigmaRuleParsingException extends Exception {
    public SigmaRuleParsingException(String message) {
        super(message);
    }
}
