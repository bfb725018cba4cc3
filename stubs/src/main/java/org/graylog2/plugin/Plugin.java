// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin;

import java.util.Collection;

/** Entry point the host finds through META-INF/services. */
public interface Plugin {
    Collection<PluginModule> modules();
}
