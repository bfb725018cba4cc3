// Stand-in for the host server's config handling: fills the plugin's config beans and binds their settings by name.
package standin;

import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.RepositoryException;
import com.github.joschi.jadconfig.ValidationException;
import com.github.joschi.jadconfig.repositories.InMemoryRepository;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.graylog2.plugin.PluginConfigBean;

class ConfigBeansModule extends AbstractModule {
    private final Collection<PluginConfigBean> beans;

    ConfigBeansModule(Collection<PluginConfigBean> beans, Map<String, String> settings) {
        this.beans = beans;
        try {
            new JadConfig(new InMemoryRepository(settings), beans.toArray()).process();
        } catch (RepositoryException | ValidationException e) {
            throw new IllegalStateException("Invalid plugin settings: " + e.getMessage(), e);
        }
    }

    /** The setting names that the beans read. */
    static Set<String> parameterNames(Collection<PluginConfigBean> beans) {
        final Set<String> names = new HashSet<>();
        for (PluginConfigBean bean : beans) {
            for (Field field : bean.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(Parameter.class)) {
                    names.add(field.getAnnotation(Parameter.class).value());
                }
            }
        }
        return names;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void configure() {
        for (PluginConfigBean bean : beans) {
            bind((Class) bean.getClass()).toInstance(bean);
            for (Field field : bean.getClass().getDeclaredFields()) {
                final Parameter parameter = field.getAnnotation(Parameter.class);
                if (parameter == null) {
                    continue;
                }
                field.setAccessible(true);
                final Object value;
                try {
                    value = field.get(bean);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                bind((Key) Key.get(field.getGenericType(), Names.named(parameter.value()))).toProvider(() -> value);
            }
        }
    }
}
