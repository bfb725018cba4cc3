// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.audit;

import org.graylog2.plugin.system.NodeId;

/** Who caused an audit event. */
public class AuditActor {
    private final String urn;

    private AuditActor(String urn) {
        this.urn = urn;
    }

    public static AuditActor system(NodeId nodeId) {
        return new AuditActor("urn:system:node:" + nodeId);
    }

    public String urn() {
        return urn;
    }
}
