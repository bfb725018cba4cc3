// Stand-in for the host server's users: sign-in is not rebuilt, one built-in admin holds every permission.
package standin;

import org.graylog2.plugin.database.users.User;

public final class StandInUsers {
    public static final User ADMIN = () -> "admin";

    private StandInUsers() {
    }
}
