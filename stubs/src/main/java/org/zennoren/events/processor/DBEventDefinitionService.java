// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.events.processor;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;

/** The stored event definitions. */
public class DBEventDefinitionService extends PaginatedDbService<EventDefinitionDto> {
    public static final String COLLECTION_NAME = "event_definitions";

    @Inject
    public DBEventDefinitionService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, EventDefinitionDto.class, COLLECTION_NAME);
    }
}
