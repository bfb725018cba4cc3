/*
 * Declares the storage operations for bundle records. These cover lookup by bundle id, version or
 * enabled state, saving and deleting, and per-version updates to the enabled flags and ids of the
 * packs a bundle holds.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface BundleDao {
    Optional<BundleRecord> readOne(String bundleId);

    BundleRecord save(BundleRecord bundleRecord);

    /**
     * Takes the record's database id, not its bundle id, and returns how many records were
     * removed.
     */
    int delete(String id);

    List<BundleRecord> readAll();

    Optional<BundleRecord> readOneByVersion(String version);

    Optional<BundleRecord> getActiveBundle();

    boolean hasActiveBundle();

    void disableActiveBundle();

    void enableBundle(String version);

    void markPacksAsEnabled(String version, Set<String> processingPackIds, Set<String> spotlightPackIds);

    void markPacksAsDisabled(String version, Set<String> processingPackIds, Set<String> spotlightPackIds);

    void setContentPackIdForSpotlightPack(String version, String spotlightPackId, String contentPackId);

    void markIndexUpdateAsExecuted(String bundleVersion, String indexUpdateId);

    long countBundlesByVersion(String version);

    long countTotalBundles();
}
