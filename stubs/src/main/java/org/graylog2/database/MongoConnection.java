// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.database;

import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

/** The host's connection to its MongoDB database, with the legacy and the current driver API. */
public class MongoConnection {
    private final MongoClient client;
    private final String databaseName;

    public MongoConnection(MongoClient client, String databaseName) {
        this.client = client;
        this.databaseName = databaseName;
    }

    @SuppressWarnings("deprecation")
    public DB getDatabase() {
        return client.getDB(databaseName);
    }

    public MongoDatabase getMongoDatabase() {
        return client.getDatabase(databaseName);
    }
}
