// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.pipelineprocessor.functions;

import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;

import org.graylog2.plugin.PluginModule;
import org.zennoren.events.processor.EventProcessor;
import org.zennoren.events.processor.EventProcessorConfig;
import org.zennoren.events.processor.EventProcessorParameters;

/** A plugin module that can also register event processors. */
public abstract class ProcessorFunctionsModule extends PluginModule {
    protected void addEventProcessor(String name,
                                     Class<? extends EventProcessor> processorClass,
                                     Class<? extends EventProcessor.Factory<? extends EventProcessor>> factoryClass,
                                     Class<? extends EventProcessorConfig> configClass,
                                     Class<? extends EventProcessorParameters> parametersClass) {
        // processorClass is never used in this stub, so Guice builds the factory for the type its
        // method returns; the host's module also binds processorClass as the implementation.
        install(new FactoryModuleBuilder().build(factoryClass));
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<EventProcessor.Factory<? extends EventProcessor>>() {})
                .addBinding(name).to(factoryClass);
        registerJacksonSubtype(configClass, name);
        registerJacksonSubtype(parametersClass, name);
    }
}
