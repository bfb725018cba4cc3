// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.security.authzroles;

import java.util.Set;

/** A role that a plugin ships, made of permission strings. */
public class BuiltinRole {
    private final String name;
    private final String description;
    private final Set<String> permissions;

    private BuiltinRole(String name, String description, Set<String> permissions) {
        this.name = name;
        this.description = description;
        this.permissions = permissions;
    }

    public static BuiltinRole create(String name, String description, Set<String> permissions) {
        return new BuiltinRole(name, description, permissions);
    }

    public String name() {
        return name;
    }

    public Set<String> permissions() {
        return permissions;
    }
}
