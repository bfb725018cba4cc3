// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks.model.constraints;

/** Requires a plugin, by id, in a version range. */
public class PluginVersionConstraint implements Constraint {
    public static final String TYPE_NAME = "plugin-version";

    private final String pluginId;
    private final String version;

    private PluginVersionConstraint(String pluginId, String version) {
        this.pluginId = pluginId;
        this.version = version;
    }

    public static PluginVersionConstraint of(String pluginId, String version) {
        return new PluginVersionConstraint(pluginId, version);
    }

    @Override
    public String type() {
        return TYPE_NAME;
    }

    public String pluginId() {
        return pluginId;
    }

    public String version() {
        return version;
    }
}
