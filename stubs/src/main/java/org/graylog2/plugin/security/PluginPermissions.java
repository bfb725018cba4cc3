// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.security;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.zennoren.security.authzroles.BuiltinRole;

/** The permissions, and the built-in roles made of them, that a plugin declares. */
public interface PluginPermissions {
    Set<Permission> permissions();

    Set<Permission> readerBasePermissions();

    default Set<String> allPermissions() {
        return permissions().stream().map(Permission::permission).collect(Collectors.toSet());
    }

    default Set<BuiltinRole> builtinRoles() {
        return Collections.emptySet();
    }
}
