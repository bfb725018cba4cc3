/*
 * Supplies the server's audit registry with the three event type strings for creating, updating
 * and deleting indicator templates, as one immutable set.
 */
package org.zennoren.plugins.contentui;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

/**
 * Declares the audit event types that IndicatorTemplateResource records.
 */
public class ContentUIAuditEventTypes implements PluginAuditEventTypes {
    /**
     * Public constants, so the code that records events uses the same strings as this
     * registration.
     */
    public static final String INDICATOR_TEMPLATE_CREATE = "content_ui:indicator_template:create";
    public static final String INDICATOR_TEMPLATE_UPDATE = "content_ui:indicator_template:update";
    public static final String INDICATOR_TEMPLATE_DELETE = "content_ui:indicator_template:delete";

    @Override
    public Set<String> auditEventTypes() {
        return ImmutableSet.of(INDICATOR_TEMPLATE_CREATE, INDICATOR_TEMPLATE_UPDATE, INDICATOR_TEMPLATE_DELETE);
    }
}
