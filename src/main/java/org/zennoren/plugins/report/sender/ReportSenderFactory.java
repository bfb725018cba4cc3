/*
 * Creates ReportSender instances; Guice's assisted factory injects their email configuration.
 */
package org.zennoren.plugins.report.sender;

public interface ReportSenderFactory {
    ReportSender create();
}
