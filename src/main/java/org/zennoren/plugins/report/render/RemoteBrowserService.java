/*
 * Renders one report to PDF bytes with a ChromeDriver-controlled browser. renderReport runs a
 * fixed order: verify the three executables, create and connect the driver, load the render base
 * URI and set the session cookie, then open the report page. It then polls until the page shows a
 * completion or error marker, loads the report's layout and prints the page. The driver is created
 * lazily, at most once per instance, through a memoized supplier, and driverConnected tells close
 * whether a browser session exists to end.
 */
package org.zennoren.plugins.report.render;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.core.UriBuilder;

import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportLayout;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.zennoren.plugins.report.rest.chromedriver.ChromeDriverException;
import org.graylog2.notifications.Notification;
import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.Tools;
import org.joda.time.format.ISODateTimeFormat;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.NoSuchSessionException;
import org.openqa.selenium.Pdf;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.logging.LogEntries;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.print.PageSize;
import org.openqa.selenium.print.PrintOptions;
import org.openqa.selenium.remote.HttpCommandExecutor;
import org.openqa.selenium.remote.UnreachableBrowserException;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Wait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RemoteBrowserService implements Closeable {
    /**
     * Appended to the message and notification shown when rendering is refused for the root user.
     */
    private static final String SANDBOX_DESIGN_URL = "https://chromium.googlesource.com/chromium/src/+/master/docs/design/sandbox.md";
    private static final Logger LOG = LoggerFactory.getLogger(RemoteBrowserService.class);

    private final boolean disableSandbox;
    private final URI reportRenderUri;
    private final NotificationService notificationService;
    private final ReportService reportService;

    private final String chromedriverPath;
    private final String headlessShellPath;
    private final Path binPath;
    /**
     * Memoized, so the factory runs only on the first driver() call and every later call reuses
     * that driver.
     */
    private final Supplier<ChromeDriver> driverSupplier;
    /**
     * Seconds; the upper bound for waitForRenderComplete.
     */
    private final int reportsRenderTimeout;
    /**
     * Set only once connectDriver has created and reached the driver.
     */
    private boolean driverConnected;

    @Inject
    public RemoteBrowserService(ReportPluginConfiguration pluginConfiguration,
                                NotificationService notificationService,
                                ReportService reportService,
                                ChromeDriverFactory chromeDriverFactory,
                                @Named("chromedriver_path") String chromedriverPath,
                                @Named("headless_shell_path") String headlessShellPath,
                                @Named("bin_dir") Path binPath) {

        this.disableSandbox = pluginConfiguration.getDisableSandbox();
        this.reportsRenderTimeout = pluginConfiguration.getGenerationTimeout();
        this.reportRenderUri = pluginConfiguration.getRenderUri();

        this.notificationService = notificationService;
        this.reportService = reportService;
        this.chromedriverPath = chromedriverPath;
        this.headlessShellPath = headlessShellPath;
        this.binPath = binPath;

        this.driverSupplier = Suppliers.memoize(chromeDriverFactory::create);
    }

    /**
     * A null layout falls back to ReportLayout.empty(), and each unset part falls back to its
     * default, so every report yields complete print options.
     */
    private PrintOptions fromReportConfiguration(ReportConfiguration reportConfiguration) {
        final PrintOptions printOptions = new PrintOptions();

        final ReportLayout layout = Optional.ofNullable(reportConfiguration.layout()).orElse(ReportLayout.empty());

        final ReportLayout.Orientation orientation = layout.orientation().orElse(ReportLayout.DEFAULT_ORIENTATION);
        // Any orientation other than LANDSCAPE prints as portrait.
        printOptions.setOrientation(orientation.equals(ReportLayout.Orientation.LANDSCAPE) ? PrintOptions.Orientation.LANDSCAPE : PrintOptions.Orientation.PORTRAIT);

        final ReportLayout.PageSize pageSize = layout.pageSize().orElse(ReportLayout.DEFAULT_PAGESIZE);
        // Selenium's PageSize takes the height first, then the width.
        printOptions.setPageSize(new PageSize(pageSize.getHeight(), pageSize.getWidth()));

        return printOptions;
    }

    /**
     * Checks if binaries exist and are executable.
     *
     * @throws ReportingBinariesErrorConditionException if binaries don't exist or are not executable
     */
    private void checkBinaries() throws ReportingBinariesErrorConditionException {
        // The start script in the bin directory, chromedriver and the headless shell are all
        // checked, and every problem is collected before throwing.
        final Collection<File> binaries = ImmutableList.of(
                binPath.toAbsolutePath().resolve("chromedriver_start.sh").toFile(),
                new File(chromedriverPath),
                new File(headlessShellPath)
        );

        // Each file gives at most one message. A missing file is reported as missing and not also
        // as not executable, and a file that passes yields null, which the filter drops.
        final List<String> errors = binaries.stream().map(file -> {
            if (!file.exists()) {
                return "Needed executable " + file + " does not exist.";
            }
            if (!file.canExecute()) {
                return "Needed executable " + file + " is not executable.";
            }
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toList());

        if (!errors.isEmpty()) {
            throw new ReportingBinariesErrorConditionException(errors);
        }

    }

    byte[] renderReport(RenderReportRequest request, WebSession session) throws IOException, ChromeDriverException, ReportingBinariesErrorConditionException {
        // Binaries are checked before the driver exists, so missing files are reported without the
        // factory being run. The session cookie is set before the report page is visited, so that
        // page loads authenticated.
        checkBinaries();
        connectDriver();
        initializeSession(session);

        visit(constructUrl(request));
        waitForRenderComplete();

        // The report configuration is read only for the page layout, after the page has rendered.
        final ReportConfiguration reportConfiguration = reportService.load(request.reportId());

        return getPdf(fromReportConfiguration(reportConfiguration));
    }

    private String constructUrl(RenderReportRequest request) {
        // A path relative to the server root; visit resolves it against the render URI.
        final UriBuilder uriBuilder = UriBuilder.fromUri("/reports/" + request.reportId() + "/render");

        // Without a time range the URL has no query. With one, it gets an absolute range whose
        // bounds are written as full ISO-8601 date-times with milliseconds and offset.
        request.timeRange().ifPresent(timeRange -> {
            uriBuilder.queryParam("rangetype", "absolute");
            uriBuilder.queryParam("from", timeRange.getFrom().toString(ISODateTimeFormat.dateTime()));
            uriBuilder.queryParam("to", timeRange.getTo().toString(ISODateTimeFormat.dateTime()));
        });

        return uriBuilder.build().toString();
    }

    // this function lazily instantiates a ChromeDriver instance once, and then returns the same instance on subsequent calls
    private ChromeDriver driver() {
        return driverSupplier.get();
    }

    private void connectDriver()
            throws IOException {
        // Refuse to run as root while the sandbox is enabled.
        if (System.getProperty("user.name").equals("root") && !disableSandbox) {
            final String title = "Unable to start reporting engine";
            final String description = "For security reasons report generation shouldn't " +
                    "run as root user. Use the server option \"report_disable_sandbox = true\" to allow it anyway. " +
                    "More information about the sandbox design: " + SANDBOX_DESIGN_URL;
            LOG.error(description);
            sendSystemNotification(title, description);
            // Thrown before driver() is first called, so no browser is started and close() returns
            // at once.
            throw new IOException("Unable to create sandbox as root user.");
        }

        // The first call to `driver()` creates the ChromeDriver instance.
        LOG.debug("Current Chromedriver session: " + driver().getSessionId());
        // The string concatenations run even with debug logging off, so these lines are what first
        // create the driver.
        LOG.debug("Chromedriver backend URL: " + ((HttpCommandExecutor) driver().getCommandExecutor()).getAddressOfRemoteServer());
        driverConnected = true;
    }

    @Override
    public void close() {
        // A render that stopped before the driver was connected has no browser to shut down.
        if (!driverConnected) {
            return;
        }
        try {
            // Closing the only window ends the session and its browser; quit() would also stop the
            // chromedriver that other renders share. A session that is gone or unreachable is
            // logged instead of thrown, so the caller's try-with-resources still finishes.
            driver().close();
        } catch (NoSuchSessionException | UnreachableBrowserException e) {
            LOG.error("Failed to shutdown report render engine, process unavailable.");
        }
    }

    private List<String> browserLogs() {
        // Browser console entries, attached to the ChromeDriverException when waiting for the
        // render fails.
        final LogEntries logs = driver().manage().logs().get(LogType.BROWSER);

        return logs.getAll().stream()
                .map(LogEntry::toString)
                .collect(Collectors.toList());
    }

    /**
     * Initializes a WebDriver session with the given WebSession credentials.
     *
     * @param session the WebSession to use for the reporting engine
     */
    private void initializeSession(WebSession session) {
        // WebDriver only accepts a cookie for the page currently loaded, so the render base URI is
        // opened first to give the cookie its host.
        driver().get(reportRenderUri.toString());
        driver().manage().addCookie(createCookie(session));
    }

    /**
     * Create a WebSession cookie for the given session ID.
     * <p>
     * The cookie will be marked as secure if the render URI uses the HTTPS protocol.
     *
     * @param session the WebSession object
     * @return the cookie object
     */
    private Cookie createCookie(WebSession session) {
        // The cookie carries the session id under the name authentication and cannot be read from
        // page scripts.
        return new Cookie.Builder("authentication", session.getSession().getId().toString())
                .isHttpOnly(true)
                .isSecure(reportRenderUri.getScheme().equalsIgnoreCase("https"))
                .build();
    }

    /**
     * Visit the given internal URL.
     *
     * @param url the internal URL
     * @throws MalformedURLException if the URL didn't work
     */
    private void visit(String url)
            throws MalformedURLException {
        // Because the path starts with a slash, the result keeps the render URI's scheme, host and
        // port and replaces its path.
        driver().get(new URL(reportRenderUri.toURL(), url).toString());
    }

    private void waitForRenderComplete()
            throws ChromeDriverException {
        // Polls once a second until the timeout; with a 60-second timeout that is about 60 checks.
        final Wait<WebDriver> wait = new FluentWait<WebDriver>(driver())
                .withTimeout(Duration.ofSeconds(this.reportsRenderTimeout))
                .pollingEvery(Duration.ofSeconds(1))
                .withMessage("Waiting for report to render failed");

        try {
            wait.until(driver -> {
                // Wait until `#render-complete` is present or an error has occurred
                driver.findElements(By.id("render-error")).stream().findAny().map(WebElement::getText).ifPresent(err -> {
                    // An error marker ends the wait at once. Its text is thrown out of the poll,
                    // and FluentWait passes it on because no exceptions are set to be ignored.
                    throw new FrontendException(err);
                });

                return driver.findElements(By.id("render-complete")).size() > 0;
            });

        } catch (FrontendException e) {
            // Rethrown unchanged so that a frontend error is not wrapped as a
            // ChromeDriverException.
            throw e;
        } catch (Exception e) {
            // Timeouts and any other failure while waiting are wrapped together with the browser
            // console log.
            throw new ChromeDriverException("Render engine is unable to fully generate requested report, aborting.",
                    browserLogs(), e);
        }
    }

    /**
     * Print the current page to PDF.
     *
     * @return the PDF byte contents
     */
    private byte[] getPdf(PrintOptions printOptions) {
        if (disableSandbox) {
            // Logged on every print while the sandbox is off.
            LOG.warn("Chrome sandboxing is currently disabled. Please validate your security settings!");
        }

        LOG.debug("printOptions: {}", printOptions);

        final Pdf pdf = driver().print(printOptions);

        // The print result holds base64 text; decoding it gives the raw PDF bytes.
        return Base64.getDecoder().decode(pdf.getContent());
    }

    private void sendSystemNotification(String title, String description) {
        final Notification notification = notificationService.buildNow()
                .addTimestamp(Tools.nowUTC())
                .addSeverity(Notification.Severity.NORMAL)
                .addType(Notification.Type.GENERIC)
                .addDetail("title", title)
                .addDetail("description", description);
        notificationService.publishIfFirst(notification);
    }
}
