// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.joda.time.DateTime;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.JacksonDBCollection;

/** The stored triggers of the job definitions. */
public class DBJobTriggerService {
    public static final String COLLECTION_NAME = "scheduler_triggers";

    private final JacksonDBCollection<JobTriggerDto, ObjectId> db;

    @Inject
    public DBJobTriggerService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection(COLLECTION_NAME),
                JobTriggerDto.class, ObjectId.class, mapper.get());
    }

    public JobTriggerDto create(JobTriggerDto trigger) {
        return db.insert(trigger).getSavedObject();
    }

    public boolean update(JobTriggerDto trigger) {
        return db.updateById(new ObjectId(trigger.id()), trigger).getN() > 0;
    }

    public Optional<JobTriggerDto> get(String id) {
        return Optional.ofNullable(db.findOneById(new ObjectId(id)));
    }

    public List<JobTriggerDto> getAllForJob(String jobDefinitionId) {
        return ImmutableList.copyOf((Iterable<JobTriggerDto>) db.find(DBQuery.is("job_definition_id", jobDefinitionId)));
    }

    public boolean delete(String id) {
        return db.removeById(new ObjectId(id)).getN() > 0;
    }

    public int deleteForJob(String jobDefinitionId) {
        return db.remove(DBQuery.is("job_definition_id", jobDefinitionId)).getN();
    }

    /** Runnable triggers whose next time has come, oldest first. */
    public List<JobTriggerDto> findDue(DateTime now) {
        return ImmutableList.copyOf((Iterable<JobTriggerDto>) db.find(DBQuery.and(
                DBQuery.is("status", JobTriggerStatus.RUNNABLE),
                DBQuery.lessThanEquals("next_time", now))).sort(DBSort.asc("next_time")));
    }
}
