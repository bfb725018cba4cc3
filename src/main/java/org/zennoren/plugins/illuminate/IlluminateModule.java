/*
 * Registers the illuminate configuration bean and the plugin's Guice bindings: Mongo-backed bundle
 * storage, one shared installer, a factory for the CSV file lookup adapter, an index template
 * provider and the adapter's Jackson config subtype.
 */
package org.zennoren.plugins.illuminate;

import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;

import java.util.Collections;
import java.util.Set;

import org.graylog2.indexer.IndexTemplateProvider;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.MongoBundleDao;
import org.zennoren.plugins.illuminate.installation.BundleInstaller;
import org.zennoren.plugins.illuminate.installation.IlluminateIndexTemplateProvider;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileDataAdapter;

public class IlluminateModule extends PluginModule {
    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        // Returns a new configuration instance on each call; JadConfig fills its fields from the
        // declared parameters.
        return Collections.singleton(new IlluminateConfiguration());
    }

    @Override
    protected void configure() {
        bind(BundleDao.class).to(MongoBundleDao.class);
        // One installer, so that its activation lock guards every installation.
        bind(BundleInstaller.class).in(Scopes.SINGLETON);
        // Lets callers create adapters through the Factory interface, with Guice injecting
        // dependencies alongside the factory's arguments.
        install(new FactoryModuleBuilder().build(IlluminateCSVFileDataAdapter.Factory.class));
        MapBinder.newMapBinder(binder(), String.class, IndexTemplateProvider.class)
                .addBinding("illuminate_content").to(IlluminateIndexTemplateProvider.class);
        // Registering under the adapter's NAME lets Jackson read and write stored adapter configs
        // of this type by that name.
        registerJacksonSubtype(IlluminateCSVFileDataAdapter.Config.class, IlluminateCSVFileDataAdapter.NAME);
    }
}
