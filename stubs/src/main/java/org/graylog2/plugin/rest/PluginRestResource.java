// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.rest;

/** Marker for a REST resource that a plugin registers. */
public interface PluginRestResource {
}
