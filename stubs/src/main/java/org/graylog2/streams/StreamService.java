// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.streams;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.streams.Stream;
import org.joda.time.DateTime;

/** The streams, stored in MongoDB. */
public class StreamService {
    private final MongoCollection<Document> collection;

    @Inject
    public StreamService(MongoConnection mongoConnection) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("streams");
    }

    public List<Stream> loadAllWithIndexSet(String indexSetId) {
        final List<Stream> streams = new ArrayList<>();
        for (Document document : collection.find(Filters.eq("index_set_id", indexSetId))) {
            // Streams come back with no rules, no outputs and a null index set, while the host's
            // service loads all three for each stream.
            streams.add(new StreamImpl((ObjectId) document.remove("_id"), document, Collections.emptyList(), Collections.emptySet(), null));
        }
        return streams;
    }

    public String save(Stream stream) {
        final Document document = new Document("_id", new ObjectId(stream.getId()));
        stream.getFields().forEach((key, value) -> document.append(key, value instanceof DateTime ? ((DateTime) value).toDate() : value));
        collection.insertOne(document);
        return stream.getId();
    }
}
