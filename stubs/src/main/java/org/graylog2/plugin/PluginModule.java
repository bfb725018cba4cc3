// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin;

import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import java.util.Collections;
import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;
import org.graylog2.contentpacks.facades.EntityFacade;
import org.graylog2.contentpacks.model.ModelType;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.periodical.Periodical;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.plugin.security.PluginPermissions;
import org.zennoren.plugins.views.search.views.ViewResolver;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.JobDefinitionConfig;
import org.zennoren.scheduler.JobSchedule;
import org.zennoren.scheduler.JobTriggerData;

/**
 * A plugin's Guice module. Each registration lands in a multibinder or map binder that the host reads.
 */
public abstract class PluginModule extends AbstractModule {
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Collections.emptySet();
    }

    /**
     * The host keys each resource class by its plugin's package name in a map binder. This stub
     * adds the class to a plain set.
     */
    protected void addRestResource(Class<? extends PluginRestResource> restResourceClass) {
        Multibinder.newSetBinder(binder(), new TypeLiteral<Class<? extends PluginRestResource>>() {})
                .addBinding().toInstance(restResourceClass);
    }

    protected void addPermissions(Class<? extends PluginPermissions> permissionsClass) {
        Multibinder.newSetBinder(binder(), PluginPermissions.class).addBinding().to(permissionsClass);
    }

    protected void addAuditEventTypes(Class<? extends PluginAuditEventTypes> auditEventTypesClass) {
        Multibinder.newSetBinder(binder(), PluginAuditEventTypes.class).addBinding().to(auditEventTypesClass);
    }

    protected void addMigration(Class<? extends Migration> migrationClass) {
        Multibinder.newSetBinder(binder(), Migration.class).addBinding().to(migrationClass);
    }

    protected void addPeriodical(Class<? extends Periodical> periodicalClass) {
        Multibinder.newSetBinder(binder(), Periodical.class).addBinding().to(periodicalClass);
    }

    protected void installViewResolver(String name, Class<? extends ViewResolver> resolverClass) {
        MapBinder.newMapBinder(binder(), String.class, ViewResolver.class).addBinding(name).to(resolverClass);
    }

    /**
     * The host's version looks up a factory nested in the codec class and binds that factory under
     * the name. This stub binds the codec class itself, so a codec here needs no nested factory.
     */
    protected void addCodec(String name, Class<? extends Codec> codecClass) {
        MapBinder.newMapBinder(binder(), String.class, Codec.class).addBinding(name).to(codecClass);
    }

    protected void addEntityFacade(ModelType modelType, Class<? extends EntityFacade<?>> facadeClass) {
        MapBinder.newMapBinder(binder(), new TypeLiteral<ModelType>() {}, new TypeLiteral<EntityFacade<?>>() {})
                .addBinding(modelType).to(facadeClass);
    }

    protected void addSchedulerJob(String type,
                                   Class<? extends Job> jobClass,
                                   Class<? extends Job.Factory<? extends Job>> jobFactoryClass,
                                   Class<? extends JobDefinitionConfig> jobDefinitionConfigClass,
                                   Class<? extends JobTriggerData> jobTriggerDataClass) {
        install(new FactoryModuleBuilder().build(jobFactoryClass));
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<Job.Factory<? extends Job>>() {})
                .addBinding(type).to(jobFactoryClass);
        registerJacksonSubtype(jobDefinitionConfigClass, type);
        registerJacksonSubtype(jobTriggerDataClass, type);
    }

    protected void addJobSchedulerSchedule(String type, Class<? extends JobSchedule> scheduleClass) {
        registerJacksonSubtype(scheduleClass, type);
    }

    protected void registerJacksonSubtype(Class<?> subtypeClass, String name) {
        Multibinder.newSetBinder(binder(), NamedType.class).addBinding().toInstance(new NamedType(subtypeClass, name));
    }
}
