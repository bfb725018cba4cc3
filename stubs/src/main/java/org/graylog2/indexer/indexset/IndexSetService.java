// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.indexset;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;

/** The stored index set configs. */
@Singleton
public class IndexSetService {
    private final JacksonDBCollection<IndexSetConfig, ObjectId> db;

    @Inject
    public IndexSetService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("index_sets"),
                IndexSetConfig.class, ObjectId.class, mapper.get());
    }

    public Optional<IndexSetConfig> findOne(DBQuery.Query query) {
        return Optional.ofNullable(db.findOne(query));
    }

    public List<IndexSetConfig> findAll() {
        return ImmutableList.copyOf((Iterable<IndexSetConfig>) db.find());
    }

    /**
     * Only writes the config, whereas the host server's service also posts an event announcing the
     * saved index set.
     */
    public IndexSetConfig save(IndexSetConfig indexSetConfig) {
        return db.save(indexSetConfig).getSavedObject();
    }
}
