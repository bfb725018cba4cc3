/*
 * Hands the host this plugin's modules, each constructed fresh on every call and returned in the
 * order written.
 */
package org.zennoren.plugins.securityapp;

import java.util.Collection;
import java.util.List;

import org.zennoren.plugins.archive.ArchiveModule;
import org.zennoren.plugins.contentui.ContentUIModule;
import org.zennoren.plugins.illuminate.IlluminateModule;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.report.ReportModule;
import org.zennoren.plugins.searchfilters.SearchFiltersModule;
import org.zennoren.plugins.securityapp.sigma.SigmaModule;
import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginModule;

/**
 * The plugin entry point that the host finds through META-INF/services. Lists every module of the plugin.
 */
public class SecurityPlugin implements Plugin {
    @Override
    public Collection<PluginModule> modules() {
        // List.of yields an unmodifiable list that rejects null elements, so the returned
        // collection cannot be changed after this call.
        return List.of(
                new LicenseModule(),
                new SearchFiltersModule(),
                new SigmaModule(),
                new ArchiveModule(),
                new IlluminateModule(),
                new SecurityAppModule(),
                new ContentUIModule(),
                new ReportModule()
        );
    }
}
