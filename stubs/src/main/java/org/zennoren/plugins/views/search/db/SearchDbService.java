// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.db;

import java.util.Optional;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.zennoren.plugins.views.search.Search;

/** The stored searches. */
public class SearchDbService extends PaginatedDbService<Search> {
    @Inject
    public SearchDbService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, Search.class, Search.COLLECTION_NAME);
    }

    /** The search of that id; none for an id that no search can have. */
    @Override
    public Optional<Search> get(String id) {
        return ObjectId.isValid(id) ? super.get(id) : Optional.empty();
    }
}
