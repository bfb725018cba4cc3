/*
 * Moves lookup tables between a bundle and the host's stored lookup entities. tablesOfPacks turns
 * pack ids into the bundle's table definitions. installLookupEntities saves each table's cache and
 * data adapter, then the table pointing at their stored ids; uninstallLookupEntities deletes them
 * by name. handleRenamedAndRemovedTables should run before remapLookupEntities: it deletes old
 * caches and adapters by name and would otherwise delete ones the new tables have just saved under
 * the same name.
 */
package org.zennoren.plugins.illuminate.lookup;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.entities.ScopedEntity;
import org.graylog2.lookup.dto.CacheDto;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.content.BundleProcessingContent;
import org.zennoren.plugins.illuminate.installation.BundleInstallationException;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileDataAdapter;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateOverrideProvider;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * Stores the lookup tables of processing packs, with their caches and data adapters, in the host's lookup
 * collections. Entities are matched by name, so installing again updates them in place. The bundle ids of the
 * entities stay in the bundle; stored entities get MongoDB ids.
 */
public class LookupEntityService {
    /**
     * Each collection holds the host's lookup documents with string ids; this class finds and
     * removes them only by the name field.
     */
    private final JacksonDBCollection<CacheDto, String> caches;
    private final JacksonDBCollection<DataAdapterDto, String> dataAdapters;
    private final JacksonDBCollection<LookupTableDto, String> lookupTables;
    private final IlluminateOverrideProvider overrideProvider;

    @Inject
    public LookupEntityService(MongoConnection mongoConnection,
                               MongoJackObjectMapperProvider objectMapperProvider,
                               IlluminateOverrideProvider overrideProvider) {
        this.caches = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("lut_caches"),
                CacheDto.class, String.class, objectMapperProvider.get());
        this.dataAdapters = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("lut_data_adapters"),
                DataAdapterDto.class, String.class, objectMapperProvider.get());
        this.lookupTables = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("lut_tables"),
                LookupTableDto.class, String.class, objectMapperProvider.get());
        this.overrideProvider = overrideProvider;
    }

    /**
     * The overrides kept for an Illuminate CSV adapter (under its bundle id) are pointed at the stored adapter.
     */
    public void installLookupEntities(BundleMetadata metadata, BundleProcessingContent processingContent, Set<String> packIds) {
        for (LookupTableDto table : tablesOfPacks(metadata, processingContent, packIds)) {
            try {
                // A table whose cache or adapter id is missing from the processing content throws
                // NoSuchElementException here, which the catch below turns into a lookup-table
                // error.
                final CacheDto cache = processingContent.findCache(table.cacheId()).orElseThrow();
                final DataAdapterDto adapter = processingContent.findDataAdapter(table.dataAdapterId()).orElseThrow();
                // save returns the stored id: the existing document's id when one with this name
                // exists, else the id the database gives the new document.
                final String cacheId = save(caches, cache.name(),
                        id -> new CacheDto(id, cache.name(), cache.title(), cache.config()));
                final String adapterId = save(dataAdapters, adapter.name(),
                        id -> new DataAdapterDto(id, adapter.name(), adapter.title(), adapter.config()));
                // The table is saved last because it must refer to the stored cache and adapter
                // ids, not the bundle ids in table.cacheId() and table.dataAdapterId().
                save(lookupTables, table.name(),
                        id -> new LookupTableDto(id, table.name(), table.title(), cacheId, adapterId));
                if (adapter.config() instanceof IlluminateCSVFileDataAdapter.Config) {
                    // Overrides are read under the adapter's bundle id, then deleted and inserted
                    // again with the stored id as the mapped adapter id. When none are kept,
                    // nothing changes.
                    final Map<String, String> overrides = overrideProvider.getByAdapterId(adapter.id());
                    if (!overrides.isEmpty()) {
                        overrideProvider.deleteAllByAdapterId(adapter.id());
                        overrideProvider.insertOverridesForAdapterId(adapter.id(), adapterId, false, overrides);
                    }
                }
            } catch (RuntimeException e) {
                // The first failing table stops the loop and earlier tables stay saved; a missing
                // cache gives for example "geo: No value present".
                throw BundleInstallationException.cannotInstallLookupTable(f("%s: %s", table.name(), e.getMessage()));
            }
        }
    }

    /**
     * Removes the stored lookup tables of the packs with their caches and data adapters. Overrides are kept.
     */
    public void uninstallLookupEntities(BundleMetadata metadata, BundleProcessingContent processingContent, Set<String> packIds) {
        remove(processingContent, tablesOfPacks(metadata, processingContent, packIds));
    }

    /**
     * Removes the stored tables of the shared packs that the new bundle no longer has under the same name.
     */
    public void handleRenamedAndRemovedTables(BundleContent oldContent, BundleContent newContent, Set<String> sharedPackIds) {
        final Set<String> newTableNames = tablesOfPacks(newContent.readMetadata(), newContent.readProcessingContent(), sharedPackIds)
                .stream().map(LookupTableDto::name).collect(Collectors.toSet());
        // Example: old shared packs hold tables a and b and new ones hold a and c, so only b is
        // removed. Its cache and adapter are looked up in the old processing content.
        remove(oldContent.readProcessingContent(), tablesOfPacks(oldContent.readMetadata(), oldContent.readProcessingContent(), sharedPackIds)
                .stream().filter(table -> !newTableNames.contains(table.name())).collect(Collectors.toList()));
    }

    /**
     * Stores the lookup entities of the shared packs as the new bundle describes them.
     */
    public void remapLookupEntities(BundleContent newContent, Set<String> sharedPackIds) {
        try {
            installLookupEntities(newContent.readMetadata(), newContent.readProcessingContent(), sharedPackIds);
        } catch (BundleInstallationException e) {
            // installLookupEntities already wraps runtime failures in BundleInstallationException,
            // so only its message is carried into the remapping error.
            throw BundleInstallationException.errorRemappingProcessingPack(e.getMessage());
        }
    }

    private List<LookupTableDto> tablesOfPacks(BundleMetadata metadata, BundleProcessingContent processingContent, Set<String> packIds) {
        // Packs outside packIds are skipped, and distinct keeps one entry for a table id listed by
        // several packs. Ids without a definition in the processing content are dropped silently.
        // An empty packIds yields an empty list.
        return metadata.packs().stream()
                .filter(pack -> packIds.contains(pack.id()))
                .flatMap(pack -> pack.lookupTables().stream())
                .distinct()
                .map(processingContent::findLookupTable)
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    private <T extends ScopedEntity> String save(JacksonDBCollection<T, String> collection, String name, Function<String, T> entity) {
        final T stored = collection.findOne(DBQuery.is("name", name));
        // A null id makes save insert a new document; a stored id makes it replace the existing
        // one.
        return collection.save(entity.apply(stored == null ? null : stored.id())).getSavedId();
    }

    private void remove(BundleProcessingContent processingContent, Collection<LookupTableDto> tables) {
        for (LookupTableDto table : tables) {
            lookupTables.remove(DBQuery.is("name", table.name()));
            // Caches and adapters are removed by the names the bundle gives them, and only when
            // the processing content still defines them.
            processingContent.findCache(table.cacheId()).ifPresent(cache -> caches.remove(DBQuery.is("name", cache.name())));
            processingContent.findDataAdapter(table.dataAdapterId()).ifPresent(adapter -> dataAdapters.remove(DBQuery.is("name", adapter.name())));
        }
    }
}
