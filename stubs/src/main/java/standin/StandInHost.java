// Stand-in for the host server: boots the plugin as the host would and does only the host's part that the plugin needs.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.sun.net.httpserver.HttpServer;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.ext.ContextResolver;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.CommonProperties;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.graylog2.configuration.HttpConfiguration;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.periodical.Periodical;
import org.graylog2.plugin.rest.PluginRestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.views.search.permissions.SearchUser;

/**
 * Reads the settings file, starts an in-memory MongoDB (unless mongodb_uri is set), builds one injector of the
 * host module and the plugin's modules, runs the migrations once, the periodicals on their period and the
 * scheduler's due triggers, and serves the registered REST resources at http://&lt;http_bind_address&gt;/api/.
 */
public class StandInHost implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(StandInHost.class);
    // Jersey warns, wrongly, that every resource registered as an instance is an ignored provider.
    private static final java.util.logging.Logger JERSEY_PROVIDERS = java.util.logging.Logger.getLogger("org.glassfish.jersey.internal.inject.Providers");

    static {
        JERSEY_PROVIDERS.setLevel(java.util.logging.Level.SEVERE);
    }

    private final Injector injector;
    private final MongoServer mongoServer;
    private final MongoClient mongoClient;
    private final HttpServer httpServer;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    private final List<StandInServer> servers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        final StandInHost host = start(readSettings(Paths.get(args.length > 0 ? args[0] : "stubs/host.conf")));
        Runtime.getRuntime().addShutdownHook(new Thread(host::close));
        Thread.currentThread().join();
    }

    public static Map<String, String> readSettings(Path file) throws IOException {
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        final Map<String, String> settings = new HashMap<>();
        properties.stringPropertyNames().forEach(name -> settings.put(name, properties.getProperty(name).trim()));
        return settings;
    }

    public static StandInHost start(Map<String, String> settings) {
        return new StandInHost(settings);
    }

    private StandInHost(Map<String, String> settings) {
        final String mongoUri = settings.get("mongodb_uri");
        if (mongoUri == null || mongoUri.isBlank()) {
            // Without mongodb_uri every collection lives in the MemoryBackend, so all data written
            // while the host runs is gone after close, unlike a real MongoDB.
            mongoServer = new MongoServer(new MemoryBackend());
            mongoServer.bind("127.0.0.1", 0);
            final InetSocketAddress address = mongoServer.getLocalAddress();
            mongoClient = new MongoClient("127.0.0.1", address.getPort());
            LOG.info("In-memory MongoDB on 127.0.0.1:{}", address.getPort());
        } else {
            mongoServer = null;
            mongoClient = new MongoClient(new MongoClientURI(mongoUri));
        }
        final MongoConnection mongoConnection = new MongoConnection(mongoClient, settings.getOrDefault("mongodb_database", "host"));

        final List<PluginModule> pluginModules = new ArrayList<>();
        for (Plugin plugin : ServiceLoader.load(Plugin.class)) {
            pluginModules.addAll(plugin.modules());
        }
        final List<PluginConfigBean> beans = new ArrayList<>();
        pluginModules.forEach(module -> beans.addAll(module.getConfigBeans()));
        final Map<String, String> hostSettings = new HashMap<>(settings);
        hostSettings.keySet().removeAll(ConfigBeansModule.parameterNames(beans));

        final List<Module> modules = new ArrayList<>(pluginModules);
        modules.add(new HostModule(hostSettings, mongoConnection));
        modules.add(new ConfigBeansModule(beans, settings));
        injector = Guice.createInjector(modules);
        for (StandInServer server : injector.getInstance(Key.get(new TypeLiteral<Set<StandInServer>>() {}))) {
            try {
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException("Could not start " + server.getClass().getSimpleName(), e);
            }
            servers.add(server);
        }
        pluginModules.forEach(module -> LOG.info("Installed plugin module {}", module.getClass().getName()));

        runMigrations();
        startPeriodicals();
        final long pollSeconds = Long.parseLong(settings.getOrDefault("scheduler_poll_interval_seconds", "1"));
        executor.scheduleWithFixedDelay(this::runDueTriggers, pollSeconds, pollSeconds, TimeUnit.SECONDS);
        httpServer = startHttpServer(settings.getOrDefault("http_bind_address", "127.0.0.1:9000"));
    }

    private void runMigrations() {
        final List<Migration> migrations = new ArrayList<>(injector.getInstance(Key.get(new TypeLiteral<Set<Migration>>() {})));
        migrations.sort(null);
        for (Migration migration : migrations) {
            LOG.info("Running migration {}", migration.getClass().getSimpleName());
            migration.upgrade();
        }
    }

    private void startPeriodicals() {
        for (Periodical periodical : injector.getInstance(Key.get(new TypeLiteral<Set<Periodical>>() {}))) {
            final Runnable run = () -> {
                try {
                    periodical.run();
                } catch (Exception e) {
                    LOG.error("Periodical {} failed", periodical.getClass().getSimpleName(), e);
                }
            };
            if (periodical.runsForever()) {
                executor.schedule(run, periodical.getInitialDelaySeconds(), TimeUnit.SECONDS);
            } else {
                executor.scheduleAtFixedRate(run, periodical.getInitialDelaySeconds(), periodical.getPeriodSeconds(), TimeUnit.SECONDS);
            }
            LOG.info("Started periodical {}", periodical.getClass().getSimpleName());
        }
    }

    private HttpServer startHttpServer(String bindAddress) {
        final ResourceConfig resourceConfig = new ResourceConfig()
                .property(CommonProperties.FEATURE_AUTO_DISCOVERY_DISABLE, true)
                .register(JacksonFeature.class)
                .register(WebApplicationExceptionMapper.class)
                .register(new ContextResolver<ObjectMapper>() {
                    @Override
                    public ObjectMapper getContext(Class<?> type) {
                        return injector.getInstance(ObjectMapper.class);
                    }
                })
                .register(new AbstractBinder() {
                    @Override
                    protected void configure() {
                        // One SearchUser built with no arguments is handed to every request and no
                        // sign-in filter is registered, so REST calls here are not authenticated
                        // as they are on the host.
                        bind(new SearchUser()).to(SearchUser.class);
                    }
                })
                .register(injector.getInstance(SearchResource.class))
                .register(injector.getInstance(ViewsResource.class));
        for (Class<? extends PluginRestResource> resourceClass
                : injector.getInstance(Key.get(new TypeLiteral<Set<Class<? extends PluginRestResource>>>() {}))) {
            resourceConfig.register(injector.getInstance(resourceClass));
            LOG.info("Serving REST resource {}", resourceClass.getSimpleName());
        }
        injector.getInstance(Key.get(new TypeLiteral<Set<DynamicFeature>>() {})).forEach(resourceConfig::register);
        final HttpServer server = JdkHttpServerFactory.createHttpServer(URI.create("http://" + bindAddress + "/api/"), resourceConfig);
        server.createContext("/reports/", injector.getInstance(RenderPage.class));
        injector.getInstance(HttpConfiguration.class).setHttpPublishUri(apiUri(server).resolve("/"));
        LOG.info("REST API at {}", apiUri(server));
        return server;
    }

    private static URI apiUri(HttpServer server) {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    public Injector injector() {
        return injector;
    }

    public URI apiUri() {
        return apiUri(httpServer);
    }

    public void runDueTriggers() {
        try {
            injector.getInstance(JobSchedulerStandIn.class).runDueTriggers();
        } catch (Exception e) {
            LOG.error("Scheduler run failed", e);
        }
    }

    @Override
    public void close() {
        executor.shutdownNow();
        httpServer.stop(0);
        servers.forEach(StandInServer::close);
        mongoClient.close();
        if (mongoServer != null) {
            mongoServer.shutdownNow();
        }
    }
}
