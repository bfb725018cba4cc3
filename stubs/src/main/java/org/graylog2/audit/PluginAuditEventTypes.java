// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.audit;

import java.util.Set;

/** The audit event types that a plugin declares. */
public interface PluginAuditEventTypes {
    Set<String> auditEventTypes();
}
