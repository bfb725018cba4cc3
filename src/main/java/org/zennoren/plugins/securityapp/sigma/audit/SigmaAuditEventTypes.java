/*
 * Declares the audit event type names for Sigma rule actions and registers them through
 * auditEventTypes(). Each name is PREFIX plus an action, for example "security:sigma_rule:create".
 */
package org.zennoren.plugins.securityapp.sigma.audit;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

public class SigmaAuditEventTypes implements PluginAuditEventTypes {
    private static final String PREFIX = "security:sigma_rule:";

    public static final String SIGMA_RULE_CREATE = PREFIX + "create";
    public static final String SIGMA_RULE_UPDATE = PREFIX + "update";
    public static final String SIGMA_RULE_DELETE = PREFIX + "delete";
    public static final String SIGMA_RULE_ENABLE = PREFIX + "enable";
    public static final String SIGMA_RULE_DISABLE = PREFIX + "disable";
    public static final String SIGMA_RULE_BULK_ACTION = PREFIX + "bulk_action";
    public static final String SIGMA_RULE_IMPORT = PREFIX + "import";

    @Override
    public Set<String> auditEventTypes() {
        // A new constant must also be added here, or it is left out of the registered set.
        return ImmutableSet.of(SIGMA_RULE_CREATE, SIGMA_RULE_UPDATE, SIGMA_RULE_DELETE, SIGMA_RULE_ENABLE,
                SIGMA_RULE_DISABLE, SIGMA_RULE_BULK_ACTION, SIGMA_RULE_IMPORT);
    }
}
