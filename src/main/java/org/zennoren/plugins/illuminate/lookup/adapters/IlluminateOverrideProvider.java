/*
 * Override store that IlluminateCSVFileDataAdapter consults before its CSV file and that
 * LookupEntityService moves from a bundle adapter id to the stored one.
 */
package org.zennoren.plugins.illuminate.lookup.adapters;

import java.util.Map;
import java.util.Optional;

/**
 * Keeps per-data-adapter key/value overrides for the CSV lookup tables.
 */
public interface IlluminateOverrideProvider {

    Optional<IlluminateCSVFileOverrideEntry> getByAdapterIdAndKey(String adapterId, String key);

    Map<String, String> getByAdapterId(String adapterId);

    void deleteAllByAdapterId(String adapterId);

    void insertOverridesForAdapterId(String adapterId, String mappedAdapterId, boolean lowerCaseKey, Map<String, String> overrides);
}
