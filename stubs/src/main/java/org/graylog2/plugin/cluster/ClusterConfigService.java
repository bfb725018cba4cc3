// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.cluster;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.graylog2.database.MongoConnection;

/** Cluster-wide settings objects, one per class, kept in MongoDB as JSON. */
@Singleton
public class ClusterConfigService {
    private final MongoCollection<Document> collection;
    private final ObjectMapper objectMapper;

    @Inject
    public ClusterConfigService(MongoConnection mongoConnection, ObjectMapper objectMapper) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("cluster_config");
        this.objectMapper = objectMapper;
    }

    public <T> T get(Class<T> type) {
        final Document document = collection.find(Filters.eq("type", configType(type))).first();
        if (document == null) {
            return null;
        }
        return objectMapper.convertValue(document.get("payload"), type);
    }

    public <T> void write(T payload) {
        write(payload.getClass(), payload);
    }

    /** Stores the payload to be read back as the given type, such as the common type of versioned values. */
    public void write(Class<?> configClass, Object payload) {
        final String type = configType(configClass);
        final Map<String, Object> json = objectMapper.convertValue(payload, new TypeReference<Map<String, Object>>() {});
        collection.replaceOne(Filters.eq("type", type),
                new Document("type", type).append("payload", new Document(json)),
                new ReplaceOptions().upsert(true));
    }

    /** The class a value is read back as: an AutoValue implementation is stored under its abstract class. */
    private static String configType(Class<?> type) {
        Class<?> configClass = type;
        while (configClass.getSimpleName().contains("AutoValue_")) {
            configClass = configClass.getSuperclass();
        }
        return configClass.getCanonicalName();
    }
}
