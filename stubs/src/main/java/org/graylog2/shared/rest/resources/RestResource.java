// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.shared.rest.resources;

import org.graylog2.plugin.database.users.User;
import standin.StandInUsers;

/** Base of the REST resources. Sign-in is not rebuilt: every call acts for the built-in admin. */
public abstract class RestResource {
    protected User getCurrentUser() {
        return StandInUsers.ADMIN;
    }
}
