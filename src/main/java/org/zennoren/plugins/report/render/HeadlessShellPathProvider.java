/*
 * Supplies the absolute path of the headless browser executable inside the bin directory: a fixed
 * app-bundle path on macOS, and elsewhere a file named from headless_shell plus the arch.
 */
package org.zennoren.plugins.report.render;

import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.apache.commons.exec.OS;

public class HeadlessShellPathProvider implements Provider<String> {
    private static final String HEADLESS_SHELL_NAME = "headless_shell";

    private final Path binPath;
    private final String arch;

    @Inject
    public HeadlessShellPathProvider(@Named("system_arch") String arch,
                                     @Named("bin_dir") Path binPath) {
        this.binPath = binPath.toAbsolutePath();
        this.arch = arch;
    }

    @Override
    public String get() {
        if (OS.isFamilyMac()) {
            return binPath.resolve("Chromium.app/Contents/MacOS/Chromium").toAbsolutePath().toString();
        }
        // With arch amd64, for example, this yields headless_shell_amd64 in the bin directory.
        return binPath.resolve(HEADLESS_SHELL_NAME + "_" + arch).toAbsolutePath().toString();
    }
}
