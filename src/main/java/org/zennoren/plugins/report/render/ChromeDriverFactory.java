/*
 * Each call to create builds fresh ChromeOptions for the headless shell binary. These log browser
 * console output at every level, apply the configured certificate leniency and, when configured,
 * turn off sandboxing. It then opens a new ChromeDriver on the shared driver service, the only
 * mutable state. driverService builds that service lazily under the instance lock, so concurrent
 * first calls still start a single chromedriver.
 */
package org.zennoren.plugins.report.render;

import java.io.File;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.logging.LoggingPreferences;

/**
 * Starts headless browsers, each in its own session of one chromedriver, which listens on report_render_engine_port
 * (a free port when not set), is started on first use and stopped when the server stops.
 */
@Singleton
public class ChromeDriverFactory {
    private final ReportPluginConfiguration pluginConfiguration;
    private final String chromedriverPath;
    private final String headlessShellPath;
    private ChromeDriverService driverService;

    @Inject
    public ChromeDriverFactory(ReportPluginConfiguration pluginConfiguration,
                               @Named("chromedriver_path") String chromedriverPath,
                               @Named("headless_shell_path") String headlessShellPath) {
        this.pluginConfiguration = pluginConfiguration;
        this.chromedriverPath = chromedriverPath;
        this.headlessShellPath = headlessShellPath;
    }

    public ChromeDriver create() {
        final LoggingPreferences loggingPreferences = new LoggingPreferences();
        // Captures every browser console message, so it can be fetched from the driver's logs.
        loggingPreferences.enable(LogType.BROWSER, Level.ALL);
        final ChromeOptions options = new ChromeOptions()
                .setBinary(headlessShellPath)
                .addArguments("--headless");
        options.setAcceptInsecureCerts(pluginConfiguration.acceptInsecureCerts());
        options.setCapability(ChromeOptions.LOGGING_PREFS, loggingPreferences);
        if (pluginConfiguration.getDisableSandbox()) {
            options.addArguments("--no-sandbox");
        }
        return new ChromeDriver(driverService(), options);
    }

    /**
     * synchronized makes the null check and the build one step; without it, two renders starting
     * together could each build a service and register a shutdown hook.
     */
    private synchronized ChromeDriverService driverService() {
        if (driverService == null) {
            final ChromeDriverService.Builder builder = new ChromeDriverService.Builder()
                    .usingDriverExecutable(new File(chromedriverPath));
            final Integer port = pluginConfiguration.getRenderEnginePort();
            driverService = (port == null ? builder.usingAnyFreePort() : builder.usingPort(port)).build();
            // The hook is registered once, with the single service, so JVM exit stops the
            // chromedriver; the sessions that create opens are not closed here.
            Runtime.getRuntime().addShutdownHook(new Thread(driverService::stop));
        }
        return driverService;
    }
}
