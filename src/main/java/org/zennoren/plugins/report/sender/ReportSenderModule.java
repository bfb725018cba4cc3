package org.zennoren.plugins.report.sender;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;

/**
 * Binds the factory of the mail senders that deliver reports.
 */
public class ReportSenderModule extends AbstractModule {
    @Override
    protected void configure() {
        install(new FactoryModuleBuilder().build(ReportSenderFactory.class));
    }
}
