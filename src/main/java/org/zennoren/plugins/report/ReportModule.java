/*
 * Guice module that plugs the report feature into the server. It installs the rendering and
 * sending submodules and the factories for the render jobs. It also registers the REST resources,
 * permissions, audit event types and the content pack facade, and binds the report service
 * interfaces. configure then adds the schema migrations and registers the report execution job
 * type and the cron schedule type with the job scheduler. getConfigBeans hands the plugin system
 * its single configuration bean.
 */
package org.zennoren.plugins.report;

import com.google.common.collect.ImmutableSet;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;

import java.util.Set;

import org.zennoren.plugins.report.api.ReportSchedulerSyncService;
import org.zennoren.plugins.report.api.ReportSchedulingHandler;
import org.zennoren.plugins.report.api.ReportSchedulingService;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.audit.ReportAuditEventTypes;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.zennoren.plugins.report.contentpack.PluginModelType;
import org.zennoren.plugins.report.contentpack.facet.ReportFacade;
import org.zennoren.plugins.report.migrations.V20171012124000_AddReportUser;
import org.zennoren.plugins.report.migrations.V20191112121416_MakeReportUserViewsManager;
import org.zennoren.plugins.report.migrations.V20191202114208_MigrateReportsToViews.V20191202114208_MigrateReportsToViews;
import org.zennoren.plugins.report.migrations.V20220516111728_MigrateReportScheduling;
import org.zennoren.plugins.report.migrations.V20220628105900_FixInactiveSchedulingMigration;
import org.zennoren.plugins.report.migrations.V20220726114700_ReportsGenericScheduler;
import org.zennoren.plugins.report.render.ReportRendererModule;
import org.zennoren.plugins.report.rest.AvailableWidgetsResource;
import org.zennoren.plugins.report.rest.ReportResource;
import org.zennoren.plugins.report.rest.ReportRestPermissions;
import org.zennoren.plugins.report.rest.WidgetResultResource;
import org.zennoren.plugins.report.scheduler.ReportExecutionJob;
import org.zennoren.plugins.report.scheduler.ReportRenderJob;
import org.zennoren.plugins.report.scheduler.ReportRenderSystemJob;
import org.zennoren.plugins.report.sender.ReportSenderModule;
import org.zennoren.scheduler.schedule.CronJobSchedule;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;

/**
 * Extend the PluginModule abstract class here to add your plugin to the system.
 */
public class ReportModule extends PluginModule {
    /**
     * Returns all configuration beans required by this plugin.
     */
    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        // The only configuration bean of the plugin, returned as an unmodifiable set.
        return ImmutableSet.of(new ReportPluginConfiguration());
    }

    @Override
    protected void configure() {
        // Installing submodules here puts their bindings into the same injector as everything
        // bound below.
        install(new ReportRendererModule());

        install(new ReportSenderModule());

        // FactoryModuleBuilder creates an implementation of each Factory interface. Its methods
        // build a job from injected dependencies plus the arguments the caller passes in.
        install(new FactoryModuleBuilder().build(ReportRenderSystemJob.Factory.class));
        install(new FactoryModuleBuilder().build(ReportRenderJob.Factory.class));

        addRestResource(ReportResource.class);
        addRestResource(AvailableWidgetsResource.class);
        addRestResource(WidgetResultResource.class);
        // The permissions and audit event type classes are registered so the server knows the
        // report-specific names they declare.
        addPermissions(ReportRestPermissions.class);
        addAuditEventTypes(ReportAuditEventTypes.class);

        // Links the REPORT_V1 content pack entity type to ReportFacade, which handles that type.
        addEntityFacade(PluginModelType.REPORT_V1, ReportFacade.class);
        // Code that injects ReportService receives ReportSchedulerSyncService, and code that
        // injects ReportSchedulingService receives ReportSchedulingHandler.
        bind(ReportService.class).to(ReportSchedulerSyncService.class);
        bind(ReportSchedulingService.class).to(ReportSchedulingHandler.class);


        // Each addBinding contributes one class to the Set<Migration> that every module shares, so
        // these join migrations registered elsewhere.
        final Multibinder<Migration> migrationsBinder = Multibinder.newSetBinder(binder(), Migration.class);
        migrationsBinder.addBinding().to(V20171012124000_AddReportUser.class);
        migrationsBinder.addBinding().to(V20191112121416_MakeReportUserViewsManager.class);
        migrationsBinder.addBinding().to(V20191202114208_MigrateReportsToViews.class);
        migrationsBinder.addBinding().to(V20220516111728_MigrateReportScheduling.class);
        migrationsBinder.addBinding().to(V20220628105900_FixInactiveSchedulingMigration.class);
        migrationsBinder.addBinding().to(V20220726114700_ReportsGenericScheduler.class);

        // Ties the job type name to the job class, its assisted factory and the classes used for
        // its config and data.
        addSchedulerJob(
                ReportExecutionJob.TYPE_NAME,
                ReportExecutionJob.class,
                ReportExecutionJob.Factory.class,
                ReportExecutionJob.Config.class,
                ReportExecutionJob.Data.class
        );

        // Makes the schedule type "cron" resolve to CronJobSchedule.
        addJobSchedulerSchedule("cron", CronJobSchedule.class);


    }
}
