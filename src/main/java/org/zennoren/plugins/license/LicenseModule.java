/*
 * Guice module that binds the license service and manager interfaces to their Mongo-backed and
 * default classes and creates the enterprise checker eagerly. It also registers the
 * @RequiresLicense filter feature and the 60-second status refresh.
 */
package org.zennoren.plugins.license;

import com.google.inject.multibindings.Multibinder;

import javax.ws.rs.container.DynamicFeature;

import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseService;

/**
 * Wires license storage and checks, the @RequiresLicense gate and the periodic enterprise license
 * check into the server.
 */
public class LicenseModule extends PluginModule {
    @Override
    protected void configure() {
        bind(LicenseService.class).to(MongoLicenseService.class);
        bind(LicenseManager.class).to(DefaultLicenseManager.class);
        bind(EnterpriseLicenseChecker.class).toProvider(EnterpriseLicenseCheckerProvider.class).asEagerSingleton();
        // The Multibinder adds to the shared set of DynamicFeatures, so features that other
        // modules register are kept.
        Multibinder.newSetBinder(binder(), DynamicFeature.class).addBinding().to(RequiresLicenseFeature.class);
        addPeriodical(LicenseStatusPeriodical.class);
    }
}
