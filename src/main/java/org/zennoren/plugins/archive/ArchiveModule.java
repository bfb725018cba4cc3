/*
 * Wires the archive plugin into Guice. The archiving job type is registered with the scheduler.
 * Assisted-inject factory implementations are built for restore jobs, output templates, lock
 * services and backends. The plugin's audit event names are announced.
 */
package org.zennoren.plugins.archive;

import com.google.inject.assistedinject.FactoryModuleBuilder;

import org.zennoren.plugins.archive.audit.ArchiveAuditEventTypes;
import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackendFactory;
import org.zennoren.plugins.archive.backends.FileSystemArchiveBackend;
import org.zennoren.plugins.archive.backends.OutputTemplate;
import org.zennoren.plugins.archive.job.ArchiveExecutionJob;
import org.zennoren.plugins.archive.job.ArchiveLockServiceFactory;
import org.zennoren.plugins.archive.job.ArchiveRestoreJob;
import org.graylog2.plugin.PluginModule;

/**
 * Registers the archive job with the scheduler, its factories and audit event types.
 */
public class ArchiveModule extends PluginModule {
    @Override
    protected void configure() {
        addSchedulerJob(ArchiveExecutionJob.TYPE_NAME,
                ArchiveExecutionJob.class,
                ArchiveExecutionJob.Factory.class,
                ArchiveExecutionJob.Config.class,
                ArchiveExecutionJob.Data.class);
        // The factory interfaces are implemented by Guice. Each create argument fills the matching
        // @Assisted constructor parameter, and all other parameters come from the injector.
        install(new FactoryModuleBuilder().build(ArchiveRestoreJob.Factory.class));
        install(new FactoryModuleBuilder().build(OutputTemplate.Factory.class));
        install(new FactoryModuleBuilder().build(ArchiveLockServiceFactory.class));
        // Binding ArchiveBackend to FileSystemArchiveBackend makes every
        // ArchiveBackendFactory.create call return a file-system backend for the given config.
        install(new FactoryModuleBuilder()
                .implement(ArchiveBackend.class, FileSystemArchiveBackend.class)
                .build(ArchiveBackendFactory.class));
        addAuditEventTypes(ArchiveAuditEventTypes.class);
    }
}
