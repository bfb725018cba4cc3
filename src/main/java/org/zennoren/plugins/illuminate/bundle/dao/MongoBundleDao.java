/*
 * Stores bundle records in the illuminate_bundle MongoDB collection. Whole-record reads, saves,
 * counts and simple field updates go through a Jackson-mapped wrapper. Updates that change only
 * some elements of the packs or spotlight_packs arrays go through the raw collection so they can
 * pass array filters. Both views share one underlying collection, so a write through either is
 * seen by the other.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.google.common.collect.ImmutableList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.client.model.DBCollectionUpdateOptions;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBQuery;
import org.mongojack.DBUpdate;
import org.mongojack.JacksonDBCollection;

import static org.graylog2.shared.utilities.StringUtils.f;

@Singleton
public class MongoBundleDao implements BundleDao {
    public static final String COLLECTION_NAME = "illuminate_bundle";
    /**
     * All-positional path template: f(this, "packs", "enabled") yields "packs.$[].enabled", which
     * sets the field in every element of that array.
     */
    public static final String FORMAT_FIELD_ARRAY_FIELD = "%s.$[].%s";
    /**
     * Filtered-positional prefix. The "element" placeholder matches only the array entries
     * selected by the array filter that filterPacks builds, so both must use the same name.
     */
    public static final String SPOTLIGHT_PACKS_ELEMENT = "spotlight_packs.$[element].";

    private final DBCollection dbCollection;
    private final JacksonDBCollection<BundleRecord, ObjectId> jacksonDBCollection;

    @Inject
    public MongoBundleDao(MongoConnection mongoConnection, MongoJackObjectMapperProvider objectMapperProvider) {
        this.dbCollection = mongoConnection.getDatabase().getCollection(COLLECTION_NAME);
        this.jacksonDBCollection = JacksonDBCollection.wrap(this.dbCollection, BundleRecord.class, ObjectId.class, objectMapperProvider.get());
    }

    @Override
    public Optional<BundleRecord> readOne(String bundleId) {
        // Loads every record with this bundle_id and returns the first one, or empty when none
        // match.
        return jacksonDBCollection.find(DBQuery.is("bundle_id", bundleId))
            .toArray().stream().findFirst();
    }

    @Override
    public BundleRecord save(BundleRecord bundleRecord) {
        return jacksonDBCollection.save(bundleRecord).getSavedObject();
    }

    @Override
    public int delete(String id) {
        // The id must be a valid ObjectId hex string, otherwise the ObjectId constructor throws.
        // The result is the number of removed records, 0 when none matched.
        return jacksonDBCollection.removeById(new ObjectId(id)).getN();
    }

    @Override
    public List<BundleRecord> readAll() {
        return jacksonDBCollection.find().toArray();
    }

    @Override
    public Optional<BundleRecord> readOneByVersion(String version) {
        final DBQuery.Query filter = DBQuery.is("version", version);
        return Optional.ofNullable(jacksonDBCollection.findOne(filter));
    }

    @Override
    public Optional<BundleRecord> getActiveBundle() {
        // If more than one record is enabled, whichever one findOne returns is used.
        return Optional.ofNullable(jacksonDBCollection.findOne(queryEnabled()));
    }

    @Override
    public boolean hasActiveBundle() {
        return jacksonDBCollection.getCount(queryEnabled()) > 0;
    }

    private DBQuery.Query queryEnabled() {
        return DBQuery.is("enabled", true);
    }

    private DBQuery.Query querySpotlightPacksExist() {
        return DBQuery.exists("spotlight_packs");
    }

    /**
     * Spotlight packs are disabled first because the second update clears the record's enabled
     * flag, after which queryEnabled would no longer match the record. The exists filter limits
     * the first update to records that carry a spotlight_packs array. The second update clears the
     * record flag and every processing pack's flag in one $set.
     */
    @Override
    public void disableActiveBundle() {
        // Disable spotlight pack enabled field for all packs
        jacksonDBCollection.update(queryEnabled().and(querySpotlightPacksExist()), DBUpdate.set(f(FORMAT_FIELD_ARRAY_FIELD, "spotlight_packs", "enabled"), false));

        // Update bundle record for actively enabled bundle
        jacksonDBCollection.update(queryEnabled(), DBUpdate.set("enabled", false)
                .set(f(FORMAT_FIELD_ARRAY_FIELD, "packs", "enabled"), false));
    }

    @Override
    public void enableBundle(String version) {
        // Sets only the record-level flag. Pack flags are set through markPacksAsEnabled, and
        // other enabled records are left unchanged.
        jacksonDBCollection.update(queryByVersion(version), DBUpdate.set("enabled", true));
    }

    private DBQuery.Query queryByVersion(String version) {
        return DBQuery.is("version", version);
    }

    /**
     * Each non-empty id set sends one update to the record with this version. Example:
     * processingPackIds {a, b} sets packs.$[element].enabled to true for elements whose pack_id is
     * a or b and leaves other packs untouched.
     */
    @Override
    public void markPacksAsEnabled(String version, Set<String> processingPackIds, Set<String> spotlightPackIds) {
        // Update processing packs
        if (!processingPackIds.isEmpty()) {
            dbCollection.update(directQueryByVersion(version), setFieldForMatchingPacks("enabled", true), filterPacks("pack_id", processingPackIds));
        }
        // Update spotlight packs
        if (!spotlightPackIds.isEmpty()) {
            dbCollection.update(directQueryByVersion(version), setFieldForMatchingSpotlightPacks("enabled", true), filterPacks("pack_id", spotlightPackIds));
        }
    }

    private DBObject directQueryByVersion(String version) {
        return new BasicDBObject("version", version);
    }

    private DBObject setFieldForMatchingPacks(String fieldName, Object value) {
        return new BasicDBObject("$set", new BasicDBObject("packs" + ".$[element]." + fieldName, value));
    }

    private DBObject setFieldForMatchingSpotlightPacks(String fieldName, Object value) {
        return new BasicDBObject("$set", new BasicDBObject(SPOTLIGHT_PACKS_ELEMENT + fieldName, value));
    }

    private <T> DBCollectionUpdateOptions filterPacks(String fieldName, Set<T> ids) {
        // Builds the single array filter element.<field> $in ids that every filtered-positional
        // update here relies on.
        return new DBCollectionUpdateOptions().arrayFilters(ImmutableList.of(
                new BasicDBObject("element." + fieldName, new BasicDBObject("$in", ids))));
    }


    /**
     * Unlike markPacksAsEnabled, both updates always run, and an empty id set matches no element.
     * Disabling a spotlight pack also sets its content_pack_id to null in the same $set.
     */
    @Override
    public void markPacksAsDisabled(String version, Set<String> processingPackIds, Set<String> spotlightPackIds) {
        // Update processing packs
        dbCollection.update(directQueryByVersion(version), setFieldForMatchingPacks("enabled", false), filterPacks("pack_id", processingPackIds));

        // Update spotlight packs
        final DBObject updateFields = new BasicDBObject(SPOTLIGHT_PACKS_ELEMENT + "content_pack_id", null).append(SPOTLIGHT_PACKS_ELEMENT + "enabled", false);
        final DBObject spotlightPackUpdate = new BasicDBObject("$set", updateFields);
        dbCollection.update(directQueryByVersion(version), spotlightPackUpdate, filterPacks("pack_id", spotlightPackIds));
    }

    @Override
    public void setContentPackIdForSpotlightPack(String version, String spotlightPackId, String contentPackId) {
        dbCollection.update(directQueryByVersion(version), setFieldForMatchingSpotlightPacks("content_pack_id", contentPackId), filterPacks("pack_id", Collections.singleton(spotlightPackId)));
    }

    @Override
    public void markIndexUpdateAsExecuted(String bundleVersion, String indexUpdateId) {
        // addToSet keeps executed_index_updates free of duplicates, so recording the same update
        // twice has no further effect.
        jacksonDBCollection.update(queryByVersion(bundleVersion), DBUpdate.addToSet("executed_index_updates", indexUpdateId));
    }

    @Override
    public long countBundlesByVersion(String version) {
        return jacksonDBCollection.getCount(queryByVersion(version));
    }

    @Override
    public long countTotalBundles() {
        return jacksonDBCollection.getCount();
    }
}
