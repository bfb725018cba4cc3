/*
 * Each run is built through the assisted-inject Factory with a ReportRenderJobConfiguration.
 * execute loads the report and gathers the recipients, then asks the renderer for a PDF file and
 * hands its absolute path to the report service for mailing. Once fetched, the PDF belongs to this
 * job: the finally block deletes it whether mailing succeeds or fails.
 */
package org.zennoren.plugins.report.scheduler;

import com.google.inject.assistedinject.Assisted;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;
import javax.mail.SendFailedException;

import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.render.RenderReportRequest;
import org.zennoren.plugins.report.render.ReportRenderer;
import org.zennoren.plugins.report.rest.chromedriver.ChromeDriverException;
import org.graylog2.plugin.database.users.User;
import org.graylog2.shared.users.UserService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a report to PDF and mails it to the receivers: the e-mail addresses of the user receivers and the e-mail
 * receivers. When rendering fails they get the error notification instead.
 */
public class ReportRenderJob {
    private static final Logger LOG = LoggerFactory.getLogger(ReportRenderJob.class);

    private final ReportRenderJobConfiguration configuration;
    private final ReportService reportService;
    private final ReportRenderer reportRenderer;
    private final UserService userService;

    public interface Factory {
        ReportRenderJob create(ReportRenderJobConfiguration configuration);
    }

    @Inject
    public ReportRenderJob(@Assisted ReportRenderJobConfiguration configuration,
                           ReportService reportService,
                           ReportRenderer reportRenderer,
                           UserService userService) {
        this.configuration = configuration;
        this.reportService = reportService;
        this.reportRenderer = reportRenderer;
        this.userService = userService;
    }

    public void execute() {
        // The report and the recipients are resolved before rendering, so the error path can
        // notify the same people without loading them again.
        final ReportConfiguration report = reportService.load(configuration.reportId());
        final Set<String> recipients = recipients();
        File pdf = null;
        try {
            try {
                // An absent time range is passed on as null.
                pdf = reportRenderer.fetchPdf(new RenderReportRequest(configuration.reportId(), configuration.timeRange().orElse(null)));
            } catch (ChromeDriverException | RuntimeException e) {
                LOG.error("Rendering report <{}> failed", configuration.reportId(), e);
                reportService.sendErrorNotificationEmails(report, recipients);
                return;
            }
            reportService.sendEmails(report, recipients, pdf.getAbsolutePath());
        } catch (SendFailedException e) {
            LOG.error("Sending report <{}> failed", configuration.reportId(), e);
        } finally {
            // A failed delete only logs a warning and leaves the file behind.
            if (pdf != null && !pdf.delete()) {
                LOG.warn("Could not delete {}", pdf);
            }
        }
    }

    /**
     * Starts from a copy of the plain e-mail receivers, so the configuration's set is never
     * modified. It then adds the address of each user receiver. Names whose load returns null, and
     * users with a null or empty address, are skipped. The set removes duplicates: an address
     * listed directly and also held by a listed user is mailed once.
     */
    private Set<String> recipients() {
        final Set<String> recipients = new HashSet<>(configuration.emailReceivers());
        configuration.userReceivers().stream()
                .map(userService::load)
                .filter(Objects::nonNull)
                .map(User::getEmail)
                .filter(email -> email != null && !email.isEmpty())
                .forEach(recipients::add);
        return recipients;
    }
}
