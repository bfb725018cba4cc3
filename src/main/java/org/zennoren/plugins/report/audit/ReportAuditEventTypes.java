/*
 * Names the audit event types for creating, updating and deleting a report and for starting a
 * report creation job, and hands all four to the host through auditEventTypes.
 */
package org.zennoren.plugins.report.audit;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

public class ReportAuditEventTypes implements PluginAuditEventTypes {
    /**
     * Prefixed to every type, so REPORT_CREATE reads "report:report:create".
     */
    private static final String NAMESPACE = "report:";

    public static final String REPORT_CREATE = NAMESPACE + "report:create";
    public static final String REPORT_UPDATE = NAMESPACE + "report:update";
    public static final String REPORT_DELETE = NAMESPACE + "report:delete";
    public static final String REPORT_CREATE_JOB_START = NAMESPACE + "report_create_job:start";

    @Override
    public Set<String> auditEventTypes() {
        return ImmutableSet.of(REPORT_CREATE, REPORT_UPDATE, REPORT_DELETE, REPORT_CREATE_JOB_START);
    }
}
