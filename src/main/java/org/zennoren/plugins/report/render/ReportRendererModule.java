package org.zennoren.plugins.report.render;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Names;

import java.nio.file.Path;

import javax.inject.Named;

/**
 * Binds the executables that render reports, found in the host's bin directory: the chromedriver start script and
 * the headless shell of this machine's architecture.
 */
public class ReportRendererModule extends AbstractModule {
    @Override
    protected void configure() {
        bindConstant().annotatedWith(Names.named("system_arch")).to(System.getProperty("os.arch"));
        bind(String.class).annotatedWith(Names.named("headless_shell_path")).toProvider(HeadlessShellPathProvider.class);
    }

    @Provides
    @Named("chromedriver_path")
    String chromedriverPath(@Named("bin_dir") Path binPath) {
        return binPath.toAbsolutePath().resolve("chromedriver_start.sh").toString();
    }
}
