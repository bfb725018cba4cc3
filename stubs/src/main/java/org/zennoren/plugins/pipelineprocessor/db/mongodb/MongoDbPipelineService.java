// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.pipelineprocessor.db.mongodb;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;

/** The host's processing pipelines, stored in MongoDB. */
public class MongoDbPipelineService {
    private final JacksonDBCollection<PipelineDao, String> db;

    @Inject
    public MongoDbPipelineService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("pipeline_processor_pipelines"),
                PipelineDao.class, String.class, mapper.get());
    }

    public long count(DBQuery.Query query) {
        return db.getCount(query);
    }
}
