package org.zennoren.plugins.securityapp.sigma;

import org.graylog2.shared.utilities.StringUtils;

/**
 * Thrown when a rule is saved with the title of another stored rule.
 */
public class DuplicateRuleException extends RuntimeException {
    public DuplicateRuleException(String title, String sigmaId, Throwable cause) {
        super(StringUtils.f("A Sigma rule titled [%s] already exists (rule id [%s]).", title, sigmaId), cause);
    }
}
