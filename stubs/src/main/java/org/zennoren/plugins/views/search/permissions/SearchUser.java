// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.permissions;

import java.util.Set;

import org.graylog2.plugin.database.users.User;
import org.zennoren.plugins.views.search.views.ViewDTO;
import standin.StandInUsers;

/** The user a search runs for. Sign-in is not rebuilt: it is the built-in admin, who may read everything. */
public class SearchUser {
    public User getUser() {
        return StandInUsers.ADMIN;
    }

    public boolean canReadView(ViewDTO view) {
        return true;
    }

    public StreamPermissions streams() {
        return new StreamPermissions();
    }

    public static class StreamPermissions {
        /** The given streams that the user may read; all of them for the admin. */
        public Set<String> readableOrAllIfEmpty(Set<String> streamIds) {
            return streamIds;
        }
    }
}
