// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.security.entities;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.database.users.User;
import org.zennoren.grn.GRNType;

/** Records the owner of a new entity as an "own" grant in the "grants" collection, and drops its grants. */
public class EntityOwnershipService {
    private final MongoCollection<Document> grants;

    @Inject
    public EntityOwnershipService(MongoConnection mongoConnection) {
        this.grants = mongoConnection.getMongoDatabase().getCollection("grants");
    }

    public void registerNewEntity(String id, User user, GRNType grnType) {
        grants.insertOne(new Document("grantee", "grn::::user:" + user.getName())
                .append("capability", "own")
                .append("target", target(id, grnType)));
    }

    public void unregisterEntity(String id, GRNType grnType) {
        grants.deleteMany(Filters.eq("target", target(id, grnType)));
    }

    private static String target(String id, GRNType grnType) {
        return "grn::::" + grnType.type() + ":" + id;
    }
}
