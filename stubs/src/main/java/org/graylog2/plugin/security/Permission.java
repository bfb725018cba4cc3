// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.security;

/** A permission string with its description. */
public class Permission {
    private final String permission;
    private final String description;

    private Permission(String permission, String description) {
        this.permission = permission;
        this.description = description;
    }

    public static Permission create(String permission, String description) {
        return new Permission(permission, description);
    }

    public String permission() {
        return permission;
    }

    public String description() {
        return description;
    }
}
