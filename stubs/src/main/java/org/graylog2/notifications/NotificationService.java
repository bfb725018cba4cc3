// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.notifications;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/** Keeps system notifications in MongoDB, one per type and title. */
@Singleton
public class NotificationService {
    private final MongoCollection<Document> collection;

    @Inject
    public NotificationService(MongoConnection mongoConnection) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("notifications");
    }

    public Notification buildNow() {
        return new Notification(DateTime.now(DateTimeZone.UTC));
    }

    /** Stores the notification unless one of the same type and title is already stored. */
    public boolean publishIfFirst(Notification notification) {
        final String type = String.valueOf(notification.getType());
        final Object title = notification.getDetails().get("title");
        if (collection.countDocuments(Filters.and(Filters.eq("type", type), Filters.eq("details.title", title))) > 0) {
            return false;
        }
        collection.insertOne(new Document("type", type)
                .append("severity", String.valueOf(notification.getSeverity()))
                .append("node_id", notification.getNode())
                .append("timestamp", new Date(notification.getTimestamp().getMillis()))
                .append("details", new Document(notification.getDetails())));
        return true;
    }
}
