/*
 * Persists ArchiveBackendConfig documents in the MongoDB collection archive_backends. Paging and
 * queries are inherited from PaginatedDbService, and the injected mapper provider supplies the
 * Jackson mapping.
 */
package org.zennoren.plugins.archive.backends;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;

/**
 * The stored archive backend configs.
 */
public class ArchiveBackendService extends PaginatedDbService<ArchiveBackendConfig> {
    @Inject
    public ArchiveBackendService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, ArchiveBackendConfig.class, "archive_backends");
    }
}
