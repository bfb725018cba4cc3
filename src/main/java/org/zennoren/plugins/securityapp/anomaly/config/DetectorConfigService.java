/*
 * Keeps DetectorConfig documents in the anomaly_detector_configs MongoDB collection through a
 * MongoJack wrapper that uses the shared object mapper, keyed by ObjectId. Reads return Optional
 * and writes return the config that was written. Each update method copies the given config with
 * toBuilder and replaces the whole stored document by id. Mutability is tied to scope: only
 * configs in DEFAULT_SCOPE pass the mutable lookup, ensureMutability and delete, while
 * deleteImmutable removes by id alone.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;
import org.zennoren.plugins.securityapp.anomaly.DetectorMappingService;

/**
 * Stores the detector configurations in MongoDB.
 */
public class DetectorConfigService {
    public static final String COLLECTION_NAME = "anomaly_detector_configs";

    private final JacksonDBCollection<DetectorConfig, ObjectId> collection;

    @Inject
    public DetectorConfigService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapperProvider) {
        this.collection = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection(COLLECTION_NAME),
                DetectorConfig.class, ObjectId.class, mapperProvider.get());
    }

    public List<DetectorConfig> getConfigurations() {
        return collection.find().toArray();
    }

    public Optional<DetectorConfig> getConfigurationById(String id) {
        // A string that is not a valid ObjectId yields empty instead of letting the ObjectId
        // constructor throw.
        return ObjectId.isValid(id) ? Optional.ofNullable(collection.findOneById(new ObjectId(id))) : Optional.empty();
    }

    public Optional<DetectorConfig> getMutableConfigurationById(String id) {
        // An installed config is reported as absent, the same as a missing one.
        return getConfigurationById(id).filter(DetectorConfigService::isMutable);
    }

    public Optional<DetectorConfig> getConfigurationByName(String name) {
        // findOne returns at most one document, so if several configs share a name only one match
        // comes back.
        return Optional.ofNullable(collection.findOne(DBQuery.is("name", name)));
    }

    public DetectorConfig saveDetectorConfiguration(DetectorDefinition definition) {
        return save(DetectorMappingService.mapDefinitionToConfig(definition));
    }

    public DetectorConfig save(DetectorConfig config) {
        // Returns the object the insert result reports as saved rather than the argument itself.
        return collection.insert(config).getSavedObject();
    }

    public DetectorConfig updateDetectorDefinition(DetectorConfig config) {
        return replace(config);
    }

    public DetectorConfig updateCreatedStatus(DetectorConfig config, String openSearchId) {
        return replace(config.toBuilder().wasCreated(true).openSearchId(openSearchId).build());
    }

    public DetectorConfig updateOpenSearchId(DetectorConfig config, String openSearchId) {
        return replace(config.toBuilder().openSearchId(openSearchId).build());
    }

    public DetectorConfig updateCurrentStatus(DetectorConfig config, String status, String errorMessage) {
        return replace(config.toBuilder().currentStatus(status).errorMessage(errorMessage).build());
    }

    public void ensureMutability(DetectorConfig config) {
        if (!isMutable(config)) {
            // Example: a config named "ssh" in scope "X" gives "Detector Configuration 'ssh' is
            // installed in scope 'X' and cannot be changed".
            throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                    "Detector Configuration '%s' is installed in scope '%s' and cannot be changed", config.name(), config.scope()));
        }
    }

    /**
     * Deletes the configuration only while it is mutable.
     */
    public void delete(DetectorConfig config) {
        // Filtering on scope as well as _id makes the call remove nothing for installed configs;
        // an id that is not a valid ObjectId makes the constructor throw before any query.
        collection.remove(DBQuery.is("_id", new ObjectId(config.id())).is("scope", DetectorConfig.DEFAULT_SCOPE));
    }

    public void deleteImmutable(String id) {
        collection.removeById(new ObjectId(id));
    }

    private static boolean isMutable(DetectorConfig config) {
        return DetectorConfig.DEFAULT_SCOPE.equals(config.scope());
    }

    /**
     * Replaces the stored configuration; null when none is stored under its id.
     */
    private DetectorConfig replace(DetectorConfig config) {
        // getN counts the documents the update affected; when it is not 1 the caller gets null,
        // and on success it gets back the same object it passed, not a fresh read.
        return collection.update(DBQuery.is("_id", new ObjectId(config.id())), config).getN() == 1 ? config : null;
    }
}
