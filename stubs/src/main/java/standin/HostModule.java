// Stand-in for the host server's own bindings: the services that the host hands to its plugins.
package standin;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.matcher.Matchers;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Singleton;
import javax.ws.rs.container.DynamicFeature;

import okhttp3.OkHttpClient;
import org.graylog2.audit.PluginAuditEventTypes;
import org.graylog2.contentpacks.facades.EntityFacade;
import org.graylog2.contentpacks.model.ModelType;
import org.graylog2.database.MongoConnection;
import org.graylog2.featureflag.FeatureFlags;
import org.graylog2.indexer.IndexTemplateProvider;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.ranges.CreateNewSingleIndexRangeJob;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.periodical.Periodical;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.plugin.security.PluginPermissions;
import org.graylog2.plugin.system.NodeId;
import org.zennoren.events.processor.EventProcessor;
import org.zennoren.events.processor.EventProcessorJob;
import org.zennoren.plugins.views.search.views.ViewResolver;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.schedule.IntervalJobSchedule;
import org.zennoren.scheduler.schedule.OnceJobSchedule;

class HostModule extends AbstractModule {
    private final Map<String, String> settings;
    private final MongoConnection mongoConnection;

    HostModule(Map<String, String> settings, MongoConnection mongoConnection) {
        this.settings = settings;
        this.mongoConnection = mongoConnection;
    }

    @Override
    protected void configure() {
        // Settings that no config bean reads are named values; Guice converts them to the injected type.
        Map.of("isDevelopmentServer", "false", "bin_dir", "stubs/bin", "data_dir", System.getProperty("java.io.tmpdir"))
                .forEach(settings::putIfAbsent);
        settings.forEach((name, value) -> bindConstant().annotatedWith(Names.named(name)).to(value));
        convertToTypes(Matchers.only(TypeLiteral.get(Path.class)), (value, type) -> Paths.get(value));

        bind(MongoConnection.class).toInstance(mongoConnection);
        // The host reads its node id from a file; here it comes from the node_id setting or a
        // fixed value.
        bind(NodeId.class).toInstance(new NodeId(settings.getOrDefault("node_id", "stand-in-node")));
        bind(MetricRegistry.class).toInstance(new MetricRegistry());
        bind(OkHttpClient.class).toInstance(new OkHttpClient());
        bind(FeatureFlags.class).toInstance(new FeatureFlags(settings));
        // Messages written to this buffer are decoded and indexed at once, not queued and
        // processed as in the host.
        bind(InputBuffer.class).to(InputBufferStandIn.class);
        bind(ScheduledExecutorService.class).annotatedWith(Names.named("daemonScheduler"))
                .toInstance(Executors.newScheduledThreadPool(2, runnable -> {
                    final Thread thread = new Thread(runnable, "daemon-scheduler");
                    thread.setDaemon(true);
                    return thread;
                }));
        install(new FactoryModuleBuilder().build(MongoIndexSet.Factory.class));
        install(new FactoryModuleBuilder().build(CreateNewSingleIndexRangeJob.Factory.class));

        // The registries plugins add to; declared here so that they exist even when empty.
        Multibinder.newSetBinder(binder(), new TypeLiteral<Class<? extends PluginRestResource>>() {});
        Multibinder.newSetBinder(binder(), PluginPermissions.class);
        Multibinder.newSetBinder(binder(), PluginAuditEventTypes.class);
        Multibinder.newSetBinder(binder(), Migration.class);
        Multibinder.newSetBinder(binder(), Periodical.class);
        Multibinder.newSetBinder(binder(), DynamicFeature.class);
        // Outside servers replaced on this machine; the runner starts each one before the plugin runs.
        final Multibinder<StandInServer> servers = Multibinder.newSetBinder(binder(), StandInServer.class);
        servers.addBinding().to(MailServer.class);
        servers.addBinding().to(SigmaRuleFileServer.class);
        servers.addBinding().to(AnomalyDetectionStandIn.class);
        MapBinder.newMapBinder(binder(), String.class, ViewResolver.class);
        MapBinder.newMapBinder(binder(), String.class, Codec.class);
        MapBinder.newMapBinder(binder(), String.class, IndexTemplateProvider.class);
        MapBinder.newMapBinder(binder(), new TypeLiteral<ModelType>() {}, new TypeLiteral<EntityFacade<?>>() {});
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<Job.Factory<? extends Job>>() {})
                .addBinding(EventProcessorJob.TYPE_NAME).to(EventProcessorJob.Factory.class);
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<EventProcessor.Factory<? extends EventProcessor>>() {});
        final Multibinder<NamedType> subtypes = Multibinder.newSetBinder(binder(), NamedType.class);
        subtypes.addBinding().toInstance(new NamedType(OnceJobSchedule.class, OnceJobSchedule.TYPE_NAME));
        subtypes.addBinding().toInstance(new NamedType(IntervalJobSchedule.class, IntervalJobSchedule.TYPE_NAME));
        subtypes.addBinding().toInstance(new NamedType(EventProcessorJob.Config.class, EventProcessorJob.TYPE_NAME));
    }

    @Provides
    @Singleton
    ObjectMapper objectMapper(Set<NamedType> subtypes) {
        return HostObjectMapper.create(subtypes);
    }
}
