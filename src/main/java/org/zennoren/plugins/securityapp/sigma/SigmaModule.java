/*
 * Registers the Sigma rule feature with the plugin framework: a SigmaConfiguration bean, audit
 * event types, permissions, the SigmaRuleResource REST resource, a migration that updates a Mongo
 * index, an event processor and the SigmaRuleStatusSyncPeriodical periodical. The framework reads
 * getConfigBeans and calls configure when the module is set up. configure only declares the
 * bindings, so each class it names is still built and run by the framework.
 */
package org.zennoren.plugins.securityapp.sigma;

import java.util.Collections;
import java.util.Set;

import org.zennoren.plugins.pipelineprocessor.functions.ProcessorFunctionsModule;
import org.zennoren.plugins.securityapp.sigma.audit.SigmaAuditEventTypes;
import org.zennoren.plugins.securityapp.sigma.migrations.V202211181530_UpdateSigmaRuleMongoIndex;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessor;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessorConfig;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessorParameters;
import org.zennoren.plugins.securityapp.sigma.rest.SigmaRulePermissions;
import org.zennoren.plugins.securityapp.sigma.rest.SigmaRuleResource;
import org.graylog2.plugin.PluginConfigBean;

public class SigmaModule extends ProcessorFunctionsModule {

    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Collections.singleton(new SigmaConfiguration());
    }

    @Override
    protected void configure() {
        addAuditEventTypes(SigmaAuditEventTypes.class);
        addPermissions(SigmaRulePermissions.class);
        addRestResource(SigmaRuleResource.class);
        addMigration(V202211181530_UpdateSigmaRuleMongoIndex.class);
        // The processor is registered under the type name held by its config class, together with
        // its factory, config and parameters classes, so stored configs carrying that type name
        // resolve to SigmaEventProcessor.
        addEventProcessor(
                SigmaEventProcessorConfig.TYPE_NAME,
                SigmaEventProcessor.class,
                SigmaEventProcessor.Factory.class,
                SigmaEventProcessorConfig.class,
                SigmaEventProcessorParameters.class);
        addPeriodical(SigmaRuleStatusSyncPeriodical.class);
    }
}
