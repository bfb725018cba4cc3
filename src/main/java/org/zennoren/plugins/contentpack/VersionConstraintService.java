/*
 * Builds content-pack constraints for an entity class by matching it to installed plugins loaded
 * from the same code location, such as the same jar. The plugin list is loaded once per instance
 * through ServiceLoader. Each matching plugin yields a constraint of ">=" plus its package
 * implementation version, or "*" when the jar names none.
 */
package org.zennoren.plugins.contentpack;

import java.security.CodeSource;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Singleton;

import org.graylog2.contentpacks.model.constraints.Constraint;
import org.graylog2.contentpacks.model.constraints.PluginVersionConstraint;
import org.graylog2.plugin.Plugin;

/**
 * The content-pack constraints of an entity class: the installed plugin that ships the class is
 * required, in at least its current version when its jar names one.
 */
@Singleton
public class VersionConstraintService {
    private final List<Plugin> plugins = ServiceLoader.load(Plugin.class).stream()
            .map(ServiceLoader.Provider::get)
            .collect(Collectors.toList());

    public Set<Constraint> findVersionConstraints(Class<?> entityClass) {
        return plugins.stream()
                .filter(plugin -> Objects.equals(codeSource(plugin.getClass()), codeSource(entityClass)))
                .map(plugin -> PluginVersionConstraint.of(plugin.getClass().getName(),
                        Optional.ofNullable(plugin.getClass().getPackage().getImplementationVersion()).map(v -> ">=" + v).orElse("*")))
                .collect(Collectors.toSet());
    }

    private static String codeSource(Class<?> type) {
        final CodeSource codeSource = type.getProtectionDomain().getCodeSource();
        // A class with no code source gives null, and Objects.equals then pairs it with every
        // plugin that also has none.
        return codeSource == null ? null : codeSource.getLocation().toString();
    }
}
