// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.List;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.graylog2.contentpacks.model.ModelId;
import org.graylog2.database.MongoConnection;

/** The uploaded content packs, one document per revision ("id", "rev", "name", ..., "entities"). */
public class ContentPackPersistenceService {
    private final MongoCollection<Document> collection;

    @Inject
    public ContentPackPersistenceService(MongoConnection mongoConnection) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("content_packs");
    }

    /** Stores the revision unless it is stored already. */
    public void insert(Document contentPack) {
        final Bson revision = Filters.and(Filters.eq("id", contentPack.get("id")), Filters.eq("rev", contentPack.get("rev")));
        if (collection.countDocuments(revision) == 0) {
            collection.insertOne(contentPack);
        }
    }

    public long deleteById(ModelId id) {
        return collection.deleteMany(Filters.eq("id", id.id())).getDeletedCount();
    }

    public Iterable<Document> aggregate(List<Bson> pipeline) {
        return collection.aggregate(pipeline);
    }
}
