// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.database.users;

/** A user account of the host. */
public interface User {
    String getName();
}
