package org.zennoren.plugins.archive.backends;

import java.util.Optional;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.JacksonDBCollection;

/**
 * The stored archive backend configs.
 */
public class ArchiveBackendService {
    private final JacksonDBCollection<ArchiveBackendConfig, ObjectId> db;

    @Inject
    public ArchiveBackendService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("archive_backends"),
                ArchiveBackendConfig.class, ObjectId.class, mapper.get());
    }

    public Optional<ArchiveBackendConfig> get(String backendId) {
        return Optional.ofNullable(db.findOneById(new ObjectId(backendId)));
    }

    public ArchiveBackendConfig save(ArchiveBackendConfig config) {
        return db.save(config).getSavedObject();
    }
}
