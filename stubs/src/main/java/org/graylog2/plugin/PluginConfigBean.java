// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin;

/** Marker for a plugin's configuration bean, filled from the host's settings through JadConfig. */
public interface PluginConfigBean {
}
