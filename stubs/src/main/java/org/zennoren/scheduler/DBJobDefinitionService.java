// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

import java.util.Optional;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;

/** The stored job definitions. */
public class DBJobDefinitionService {
    public static final String COLLECTION_NAME = "scheduler_job_definitions";

    private final JacksonDBCollection<JobDefinitionDto, ObjectId> db;

    @Inject
    public DBJobDefinitionService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection(COLLECTION_NAME),
                JobDefinitionDto.class, ObjectId.class, mapper.get());
    }

    public JobDefinitionDto save(JobDefinitionDto jobDefinition) {
        return db.save(jobDefinition).getSavedObject();
    }

    public Optional<JobDefinitionDto> get(String id) {
        return Optional.ofNullable(db.findOneById(new ObjectId(id)));
    }

    /** The definition whose config holds the value under the given key, such as a report id. */
    public Optional<JobDefinitionDto> getByConfigField(String key, Object value) {
        return Optional.ofNullable(db.findOne(DBQuery.is("config." + key, value)));
    }

    public boolean delete(String id) {
        return db.removeById(new ObjectId(id)).getN() > 0;
    }
}
