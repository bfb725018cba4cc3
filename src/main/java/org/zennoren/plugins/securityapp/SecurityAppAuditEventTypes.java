/*
 * Lists four audit event type names for the host through PluginAuditEventTypes. Every name shares
 * the Security permission namespace.
 */
package org.zennoren.plugins.securityapp;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

/**
 * The audit event types of the anomaly detection REST resource, in the Security permission
 * namespace.
 */
public class SecurityAppAuditEventTypes implements PluginAuditEventTypes {
    /**
     * Takes the text before the first colon of the read permission and appends a colon: a
     * permission "x:read" would give "x:", making the create event "x:anomaly_definition:create".
     */
    private static final String NAMESPACE = SecurityAppPermissions.GRAYLOG_SECURITY_READ.split(":")[0] + ":";

    public static final String ANOMALY_DEFINITION_CREATE = NAMESPACE + "anomaly_definition:create";
    public static final String ANOMALY_DEFINITION_UPDATE = NAMESPACE + "anomaly_definition:update";
    public static final String ANOMALY_DEFINITION_DELETE = NAMESPACE + "anomaly_definition:delete";
    public static final String ANOMALY_CONFIG_UPDATE = NAMESPACE + "anomaly_config:update";

    @Override
    public Set<String> auditEventTypes() {
        // Must name every constant above; an event type left out of this set is not declared to
        // the host.
        return ImmutableSet.of(ANOMALY_DEFINITION_CREATE, ANOMALY_DEFINITION_UPDATE, ANOMALY_DEFINITION_DELETE, ANOMALY_CONFIG_UPDATE);
    }
}
