package org.zennoren.plugins.illuminate;

import com.github.joschi.jadconfig.Parameter;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.graylog2.plugin.PluginConfigBean;

public class IlluminateConfiguration implements PluginConfigBean {
    /**
     * When off, enabling packs marks them enabled but installs nothing.
     */
    @Parameter("illuminate_elasticsearch_installation_enabled")
    private boolean elasticsearchInstallationEnabled = true;

    /**
     * In development mode the bundle content comes from the development config directory and bundles cannot be
     * changed.
     */
    @Parameter("illuminate_development_mode_enabled")
    private boolean developmentModeEnabled = false;

    @Parameter("illuminate_development_config_directory")
    private Path developmentConfigDirectory = Paths.get("illuminate");
}
