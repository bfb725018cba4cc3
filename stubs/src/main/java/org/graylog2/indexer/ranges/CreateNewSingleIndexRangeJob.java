// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.ranges;

import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.IndexSet;
import org.graylog2.system.jobs.SystemJob;
import standin.SearchStore;

/** Stores the time range (oldest and newest message) of one index in the index_ranges collection. */
public class CreateNewSingleIndexRangeJob extends SystemJob {
    /**
     * The host's job gets the index range from a minimum and maximum timestamp aggregation over
     * the index. This stub instead reads the timestamps of the first and last hit of two one-hit
     * searches. For an empty index it stores no begin or end.
     */
    private final SearchStore searchStore;
    private final MongoConnection mongoConnection;
    private final String indexName;

    public interface Factory {
        CreateNewSingleIndexRangeJob create(Set<IndexSet> indexSets, String indexName);
    }

    @Inject
    public CreateNewSingleIndexRangeJob(SearchStore searchStore, MongoConnection mongoConnection,
                                        @Assisted Set<IndexSet> indexSets, @Assisted String indexName) {
        this.searchStore = searchStore;
        this.mongoConnection = mongoConnection;
        this.indexName = indexName;
    }

    @Override
    public void execute() {
        final List<String> index = List.of(indexName);
        final SearchStore.Hits newest = searchStore.search("*", index, null, null, null, 0, 1);
        final Document range = new Document("index_name", indexName).append("calculated_at", new Date());
        if (newest.total() > 0) {
            final SearchStore.Hits oldest = searchStore.search("*", index, null, null, null, (int) newest.total() - 1, 1);
            range.append("begin", oldest.documents().get(0).get(SearchStore.FIELD_TIMESTAMP))
                    .append("end", newest.documents().get(0).get(SearchStore.FIELD_TIMESTAMP));
        }
        mongoConnection.getMongoDatabase().getCollection("index_ranges")
                .replaceOne(Filters.eq("index_name", indexName), range, new ReplaceOptions().upsert(true));
    }

    @Override
    public int maxConcurrency() {
        return 2;
    }
}
