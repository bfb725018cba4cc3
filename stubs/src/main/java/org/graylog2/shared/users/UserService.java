// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.shared.users;

import com.google.inject.Inject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import javax.inject.Named;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.database.users.User;
import standin.StandInUsers;

/** The host's users: the built-in admin, with the e-mail address of root_email, and those in the "users" collection. */
public class UserService {
    private final MongoCollection<Document> users;
    @Inject(optional = true)
    @Named("root_email")
    private String rootEmail;

    @Inject
    public UserService(MongoConnection mongoConnection) {
        this.users = mongoConnection.getMongoDatabase().getCollection("users");
    }

    /** The user of that name, or null when there is none. */
    public User load(String username) {
        if (StandInUsers.ADMIN.getName().equals(username)) {
            return user(username, rootEmail);
        }
        final Document user = users.find(Filters.eq("username", username)).first();
        return user == null ? null : user(username, user.getString("email"));
    }

    private static User user(String username, String email) {
        return new User() {
            @Override
            public String getName() {
                return username;
            }

            @Override
            public String getEmail() {
                return email;
            }
        };
    }
}
