// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.database.users;

/** A user account of the host. */
public interface User {
    String getName();

    /** The user's e-mail address; none for a user who has not given one. */
    default String getEmail() {
        return null;
    }
}
