package org.zennoren.plugins.contentui;

import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.contentui.rest.IndicatorTemplateResource;

/**
 * Wires the indicator template REST resource, its permissions and audit event types into the
 * server.
 */
public class ContentUIModule extends PluginModule {
    @Override
    protected void configure() {
        addRestResource(IndicatorTemplateResource.class);
        addPermissions(ContentUIPermissions.class);
        addAuditEventTypes(ContentUIAuditEventTypes.class);
    }
}
