// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.audit;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Records audit events; the stand-in writes them to the log. */
public class AuditEventSender {
    private static final Logger LOG = LoggerFactory.getLogger("audit");

    public void success(AuditActor actor, String type, Map<String, Object> context) {
        LOG.info("{} success by {} {}", type, actor.urn(), context);
    }

    public void failure(AuditActor actor, String type, Map<String, Object> context) {
        LOG.info("{} failure by {} {}", type, actor.urn(), context);
    }
}
