/*
 * Turns a render request into a PDF file. Each render logs in a short-lived web session for the
 * configured report user with a newly created access token, and hands it to a RemoteBrowserService
 * from the provider. Afterwards it always logs the session out and destroys the token, whether
 * rendering succeeded or not. fetchPdf writes the resulting bytes to a temporary file in the cache
 * directory under the data directory.
 */
package org.zennoren.plugins.report.render;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.shiro.subject.Subject;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.zennoren.plugins.report.rest.chromedriver.ChromeDriverException;
import org.graylog2.security.AccessTokenService;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.UnreachableBrowserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ReportRenderer {
    private static final Logger LOG = LoggerFactory.getLogger(ReportRenderer.class);

    /**
     * A service is taken from the provider for each render and closed by try-with-resources once
     * that render ends.
     */
    private final Provider<RemoteBrowserService> remoteBrowserServiceProvider;
    private final AccessTokenService accessTokenService;
    private final Path cacheDir;
    private final String reportUser;

    @Inject
    public ReportRenderer(Provider<RemoteBrowserService> remoteBrowserServiceProvider,
                          AccessTokenService accessTokenService,
                          ReportPluginConfiguration pluginConfiguration,
                          @Named("data_dir") Path dataDir) {
        this.cacheDir = dataDir.resolve(ReportPluginConfiguration.CACHE_DIR_NAME);
        this.reportUser = pluginConfiguration.getUser();
        this.remoteBrowserServiceProvider = remoteBrowserServiceProvider;
        this.accessTokenService = accessTokenService;
    }

    /**
     * The rebuilt exception is a plain WebDriverException with the session id replaced by
     * asterisks and the original cause kept; any more specific subclass type is not carried over.
     */
    private WebDriverException createFilteredWebDriverException(WebDriverException webDriverException, WebSession session) {
        // Mask the session ID in the exception message
        final String sessionId = session.getSession().getId().toString();
        final String filteredMessage = webDriverException.getMessage().replace(sessionId, "**********");
        return new WebDriverException(filteredMessage, webDriverException.getCause());
    }

    /**
     * Renders the given report with valid user session.
     *
     * @throws RuntimeException if the report couldn't be rendered
     */
    private byte[] renderReport(RenderReportRequest request) throws ChromeDriverException {
        final WebSession session = newWebSession();

        // The browser service is closed before the finally block runs, so the browser session ends
        // before the web session is logged out.
        try (RemoteBrowserService remoteBrowserService = remoteBrowserServiceProvider.get()) {
            return remoteBrowserService.renderReport(request, session);
        } catch (IOException | UnreachableBrowserException e) {
            LOG.error("Unable to render report: ", e);
            throw new RuntimeException("Unable to render report", e);
        } catch (WebDriverException e) {
            throw createFilteredWebDriverException(e, session);
        } finally {  // make sure we always logout the render session
            session.logout();
            accessTokenService.destroy(session.getAccessToken());
        }
    }

    /**
     * Renders the {@link RenderReportRequest} and writes the PDF to a temporary file in the reports cache directory.
     *
     * @param request the render report request
     * @return the temporary PDF file
     * @see #renderReport(RenderReportRequest)
     */
    public File fetchPdf(RenderReportRequest request) throws ChromeDriverException {
        final File reportDir = cacheDir.toFile();
        // Rendering comes first, so a failed render creates no directory and no file.
        final byte[] pdf = renderReport(request);

        // mkdirs returns false when the directory already exists; a directory that can't be
        // created surfaces as an IOException from createTempFile.
        if (reportDir.mkdirs()) {
            LOG.info("Creating directory: {}", reportDir.getAbsolutePath());
        }

        try {
            final File reportPdf = File.createTempFile("report-", ".pdf", reportDir);
            // deleteOnExit removes the file only when the JVM exits normally.
            reportPdf.deleteOnExit();

            try (FileOutputStream pdfOutputStream = new FileOutputStream(reportPdf)) {
                pdfOutputStream.write(pdf);
            }

            return reportPdf;
        } catch (IOException e) {
            LOG.error("Failed to save report PDF: ", e);
            throw new RuntimeException("Failed to save report PDF", e);
        }
    }

    private WebSession newWebSession() {

        // A random suffix gives each render's token its own name.
        final WebSession webSession = new WebSession(reportUser,
                accessTokenService.create(reportUser, "report-generation-" + UUID.randomUUID()),
                new Subject.Builder().sessionId(null).host("127.0.0.1").buildSubject());
        webSession.login();
        return webSession;
    }
}
