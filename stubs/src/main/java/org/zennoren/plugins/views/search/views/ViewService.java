// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.views;

import java.util.Optional;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;

/** The stored views (searches and dashboards). */
public class ViewService extends PaginatedDbService<ViewDTO> {
    @Inject
    public ViewService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, ViewDTO.class, ViewDTO.COLLECTION_NAME);
    }

    /** The view of that id; none for an id that no view can have. */
    @Override
    public Optional<ViewDTO> get(String id) {
        return ObjectId.isValid(id) ? super.get(id) : Optional.empty();
    }
}
