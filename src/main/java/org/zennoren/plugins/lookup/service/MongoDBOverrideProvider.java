/*
 * Keeps per-data-adapter key/value overrides in a MongoDB collection and reads them back by
 * adapter and key. The constructor builds an index on data_adapter_id and a unique compound index
 * on (data_adapter_id, key), so one adapter holds at most one entry per key. Single-key lookups
 * can match on mapped_data_adapter_id, while bulk reads and deletes match only on data_adapter_id.
 * Inserting a key already stored for the same adapter collides with the unique index, so existing
 * entries have to be deleted before they are inserted again.
 */
package org.zennoren.plugins.lookup.service;

import com.mongodb.BasicDBObject;
import com.mongodb.BasicDBObjectBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileOverrideEntry;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateOverrideProvider;
import org.zennoren.plugins.lookup.dto.MongoDBOverrideEntry;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.WriteResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Save overrides in the db
 */
public class MongoDBOverrideProvider extends PaginatedDbService<MongoDBOverrideEntry> implements IlluminateOverrideProvider {

    public static final String OVERRIDE_TYPE = "mongo";
    private static final Logger LOG = LoggerFactory.getLogger(MongoDBOverrideProvider.class);

    /**
     * Every query, index and insert in this class targets this one collection.
     */
    private static final String COLLECTION_NAME = "illuminate_lut_overrides";


    @Inject
    public MongoDBOverrideProvider(final MongoConnection mongoConnection, final MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, MongoDBOverrideEntry.class, COLLECTION_NAME);
        db.createIndex(DBSort.asc("data_adapter_id"));
        // Unique index: a second entry with the same adapter id and key is rejected by the
        // database.
        db.createIndex(BasicDBObjectBuilder.start().add("data_adapter_id", 1).add("key",1).get(),
                new BasicDBObject("unique", true));
    }

    @Override
    public Optional<IlluminateCSVFileOverrideEntry> getByAdapterIdAndKey(String adapterId, String key) {
        MongoDBOverrideEntry result;
        // A 24-character hex string counts as an ObjectId, so such ids are matched against the
        // mapped adapter field and any other id against data_adapter_id.
        if (ObjectId.isValid(adapterId)) {
            // by mapped table
            result = db.findOne(DBQuery.and(DBQuery.is("mapped_data_adapter_id", adapterId), DBQuery.is("key", key)));
        }
        else {
            result = db.findOne(DBQuery.and(DBQuery.is("data_adapter_id", adapterId), DBQuery.is("key", key)));
        }
        if (result == null){
            return Optional.empty();
        }
        // The returned entry carries the adapterId the caller passed in, not the id field the
        // match was found on.
        return Optional.of(IlluminateCSVFileOverrideEntry.create(adapterId, key, result.value()));
    }

    @Override
    public Map<String, String> getByAdapterId(String adapterId) {
        // Collectors.toMap would fail on a repeated key, and the unique (data_adapter_id, key)
        // index keeps keys distinct for one adapter.
        DBCursor<MongoDBOverrideEntry> tableResult = db.find(DBQuery.and(DBQuery.is("data_adapter_id", adapterId)));
        return tableResult.toArray()
                .stream()
                .collect(Collectors.toMap(
                        MongoDBOverrideEntry::key,
                        MongoDBOverrideEntry::value
                ));
    }

    @Override
    public void deleteAllByAdapterId(String adapterId) {
        WriteResult<MongoDBOverrideEntry, ObjectId> writeResult = db.remove(DBQuery.is("data_adapter_id", adapterId));
        // getN is the number of documents the remove reported deleting.
        LOG.debug("Removed {} entries in override table for data adapter {}", writeResult.getN(), adapterId);
    }

    @Override
    public void insertOverridesForAdapterId(String adapterId, String mappedAdapterId, boolean lowerCaseKey, Map<String, String> overrides) {
        // Keys that are the same once lower-cased are stored once, with the first value met.
        final Set<String> keys = new HashSet<>();
        // Filtering after mapping dedupes on the final, possibly lower-cased key, and keys.add
        // returns false for a repeat. For example, {"Foo":"a","FOO":"b"} with lowerCaseKey yields
        // one "foo" entry, taking whichever value the map iterates first. Locale.ENGLISH keeps the
        // lower-casing the same on every default locale. String.valueOf turns a null key into
        // "null", but only when lower-casing.
        final List<MongoDBOverrideEntry> entries = overrides.entrySet()
                .stream().map(entry -> MongoDBOverrideEntry.builder()
                        .dataAdapterId(adapterId)
                        .mappedDataAdapterId(mappedAdapterId)
                        .key(lowerCaseKey ? String.valueOf(entry.getKey()).toLowerCase(Locale.ENGLISH) : entry.getKey())
                        .value(entry.getValue())
                        .build())
                .filter(entry -> keys.add(entry.key()))
                .collect(Collectors.toList());
        db.insert(entries);
        LOG.debug("Inserted overrides for data adapter {}", adapterId);
    }
}
