/*
 * Registers the security plugin with Graylog's plugin system. It adds one configuration bean,
 * Guice bindings, a REST resource, permissions, audit event types, a migration, a view resolver,
 * two periodicals, a codec and a content-pack entity facade.
 */
package org.zennoren.plugins.securityapp;

import java.util.Collections;
import java.util.Set;

import org.zennoren.plugins.contentpack.VersionConstraintService;
import org.zennoren.plugins.securityapp.anomaly.AnomalyDetectionConfiguration;
import org.zennoren.plugins.securityapp.anomaly.DetectorStatusSyncPeriodical;
import org.zennoren.plugins.securityapp.anomaly.DetectorStatusSyncService;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchClient;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchClientImpl;
import org.zennoren.plugins.securityapp.anomaly.contentpack.AdContentPackFacade;
import org.zennoren.plugins.securityapp.anomaly.rest.DetectorResource;
import org.zennoren.plugins.securityapp.anomaly.retrieval.AnomalyRetrievalPeriodical;
import org.zennoren.plugins.securityapp.anomaly.retrieval.codec.AnomalyCodec;
import org.zennoren.plugins.securityapp.dashboards.SecurityViewResolver;
import org.zennoren.plugins.securityapp.dashboards.V20220222140000_InitializeSecurityViews;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;

public class SecurityAppModule extends PluginModule {

    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        // Returns one freshly created AnomalyDetectionConfiguration, so the plugin exposes exactly
        // one configuration bean.
        return Collections.singleton(
                new AnomalyDetectionConfiguration()
        );
    }

    @Override
    protected void configure() {
        // Guice builds eager singletons when the injector is created rather than on first use, and
        // every injection point shares that one instance.
        bind(DetectorStatusSyncService.class).asEagerSingleton();
        bind(VersionConstraintService.class).asEagerSingleton();
        // Any request for the OpenSearchClient interface gets an OpenSearchClientImpl; with no
        // scope given, Guice creates a new instance for each injection.
        bind(OpenSearchClient.class).to(OpenSearchClientImpl.class);

        addRestResource(DetectorResource.class);
        addPermissions(SecurityAppPermissions.class);
        addAuditEventTypes(SecurityAppAuditEventTypes.class);
        addMigration(V20220222140000_InitializeSecurityViews.class);
        installViewResolver(SecurityViewResolver.NAME, SecurityViewResolver.class);

        addPeriodical(AnomalyRetrievalPeriodical.class);
        addPeriodical(DetectorStatusSyncPeriodical.class);

        // The codec is registered under its NAME key and the entity facade under TYPE_V1, and
        // those are the keys other code uses to look them up.
        addCodec(AnomalyCodec.NAME, AnomalyCodec.class);
        addEntityFacade(AdContentPackFacade.TYPE_V1, AdContentPackFacade.class);
    }
}
