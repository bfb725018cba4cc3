/*
 * Exercises BundleManagementService end to end on a host started per test: bundles are uploaded as
 * ZIP streams built from the sample bundle directory, then listed, searched, enabled, installed,
 * uninstalled and deleted. Results are read back from MongoDB collections, GridFS file metadata,
 * the search store's index mappings and lookup adapters. Each test must call start first, because
 * it fills the host, injector, service and database fields that the helpers and stop use. Bundle
 * variants come from plain text replacement in the sample files, which is how a second version is
 * made and how the validator is given broken content.
 */
package org.zennoren.plugins.illuminate;

import com.google.inject.Injector;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bson.Document;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.indexer.indices.IndicesAdapter;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;
import org.zennoren.plugins.illuminate.bundle.BundleEnabledException;
import org.zennoren.plugins.illuminate.bundle.BundleManagementService;
import org.zennoren.plugins.illuminate.bundle.BundleNotFoundException;
import org.zennoren.plugins.illuminate.bundle.BundleOperationException;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentResolver;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentValidationException;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentValidator;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.bundle.dao.SpotlightPackRecord;
import org.zennoren.plugins.illuminate.installation.BundleInstallationException;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileDataAdapter;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateOverrideProvider;
import org.zennoren.plugins.illuminate.rest.PackRecord;
import org.zennoren.plugins.illuminate.status.IlluminateStatusService;
import standin.SearchStore;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

class BundleManagementServiceTest {
    /**
     * A relative path, resolved against the working directory, so the tests expect to run from the
     * project root.
     */
    private static final Path SAMPLE_BUNDLE = Paths.get("src/test/resources/illuminate/sample-bundle");

    private StandInHost host;
    private Injector injector;
    private BundleManagementService bundles;
    private MongoDatabase database;

    /**
     * The same directory is passed in both modes; only the development flag decides whether the
     * host reads bundle content from it.
     */
    private void start(boolean developmentMode) {
        host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0",
                "illuminate_development_mode_enabled", String.valueOf(developmentMode),
                "illuminate_development_config_directory", SAMPLE_BUNDLE.toString()));
        injector = host.injector();
        bundles = injector.getInstance(BundleManagementService.class);
        database = injector.getInstance(MongoConnection.class).getMongoDatabase();
    }

    @AfterEach
    void stop() {
        // Closes the host that start created for this test, so every test begins with fresh
        // stores.
        host.close();
    }

    /** The sample bundle as a ZIP file, with each pair of texts replaced in its files. */
    private static ByteArrayInputStream sampleBundle(String... replacements) throws IOException {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> files = Files.walk(SAMPLE_BUNDLE)) {
            // Files.walk also yields directories; only regular files become entries, each named by
            // its path relative to the bundle root.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String content = Files.readString(file);
                // Replacements are read as (from, to) pairs in order, so sampleBundle("1.0.0",
                // "2.0.0") turns every 1.0.0 in every file into 2.0.0; an odd count throws
                // ArrayIndexOutOfBoundsException.
                for (int i = 0; i < replacements.length; i += 2) {
                    content = content.replace(replacements[i], replacements[i + 1]);
                }
                out.putNextEntry(new ZipEntry(SAMPLE_BUNDLE.relativize(file).toString()));
                out.write(content.getBytes());
            }
        }
        // The try block has closed the ZipOutputStream by now, which writes the archive's central
        // directory, so the bytes form a complete ZIP.
        return new ByteArrayInputStream(zip.toByteArray());
    }

    @Test
    void uploadsListsSearchesAndDeletesVersions() throws IOException {
        start(false);
        // The first uploaded bundle comes out enabled and a second version does not; both stay in
        // GridFS with metadata.temporary set to false.
        assertThat(bundles.upload("sample.zip", sampleBundle()).enabled()).isTrue();
        assertThat(bundles.upload("sample-2.zip", sampleBundle("1.0.0", "2.0.0")).enabled()).isFalse();
        assertThat(database.getCollection("fs.files").find(Filters.eq("metadata.temporary", false))).hasSize(2);

        assertThat(bundles.listManagedBundles()).extracting(BundleRecord::version).containsExactly("1.0.0", "2.0.0");
        assertThat(bundles.findBundleByVersion("2.0.0")).get().extracting(BundleRecord::title).isEqualTo("Sample bundle");
        // The search ignores case here: "WEB" finds both the processing pack "web" and the
        // spotlight pack "web_dashboards", while "traffic" finds one pack whose only requirement
        // is "web".
        assertThat(bundles.searchBundlePacksByVersion("2.0.0", "WEB")).extracting(PackRecord::packId, PackRecord::type)
                .containsExactly(tuple("web", "PROCESSING"), tuple("web_dashboards", "SPOTLIGHT"));
        assertThat(bundles.searchBundlePacksByVersion("2.0.0", "traffic")).extracting(PackRecord::requirements).containsExactly(List.of("web"));

        // The enabled version cannot be deleted; deleting the disabled one removes both its record
        // and its GridFS file, and a second delete of it reports not found.
        assertThatThrownBy(() -> bundles.delete("1.0.0")).isInstanceOf(BundleEnabledException.class);
        bundles.delete("2.0.0");
        assertThat(bundles.listManagedBundles()).extracting(BundleRecord::version).containsExactly("1.0.0");
        assertThat(database.getCollection("fs.files").countDocuments()).isOne();
        assertThatThrownBy(() -> bundles.delete("2.0.0")).isInstanceOf(BundleNotFoundException.class);
    }

    /**
     * Each row gives a text in the sample bundle, its replacement, and the exact validator message
     * expected: the core flag turned off, a template file name that does not exist, and a rule
     * made unparsable.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "is_core = true|is_core = false|No core pack found in the bundle",
            "web-template.json|web-missing.json|Index set template file 'web-missing.json' was not found within the bundle for an index with id 'web'",
            "then|than|Source of a rule with id 'web_status' cannot be parsed"})
    void refusesAnInvalidBundleWithTheValidatorsMessage(String text, String replacement, String message) {
        start(false);
        assertThatThrownBy(() -> bundles.upload("bad.zip", sampleBundle(text, replacement)))
                .isInstanceOf(BundleContentValidationException.class).hasMessage(message);
        // A refused bundle leaves no file behind in GridFS.
        assertThat(database.getCollection("fs.files").countDocuments()).isZero();
    }

    @Test
    void refusesAVersionThatExists() throws IOException {
        start(false);
        bundles.upload("sample.zip", sampleBundle());
        assertThatThrownBy(() -> bundles.upload("sample.zip", sampleBundle()))
                .isInstanceOf(BundleOperationException.class).hasMessage("Bundle version '1.0.0' already exists");
        assertThat(database.getCollection("fs.files").countDocuments()).isOne();
    }

    @Test
    void enablesPacksActivatesAnotherVersionAndDisablesPacks() throws IOException {
        start(false);
        bundles.upload("sample.zip", sampleBundle());
        // An index of an earlier installation, so that the index update applies.
        injector.getInstance(SearchStore.class).createIndex("web_proxy_0");
        // The arguments are the version, the processing packs, the spotlight packs and a token
        // string.
        bundles.installPacksForBundle("1.0.0", Set.of("web"), Set.of("web_dashboards"), "token");

        final BundleRecord installed = bundles.findBundleByVersion("1.0.0").orElseThrow();
        assertThat(installed.packs()).filteredOn(p -> p.packId().equals("web")).allMatch(p -> p.enabled());
        // The update file is recorded as executed because web_proxy_0 existed; its mapping then
        // carries status_name, unlike the template mapping with status that the other test sees on
        // a new index set.
        assertThat(installed.executedIndexUpdates()).containsExactly("web-update.json");
        final IndexSetConfig indexSet = injector.getInstance(IndexSetService.class).findOne(DBQuery.is("index_prefix", "web_proxy")).orElseThrow();
        assertThat(indexSet.title()).isEqualTo("Web proxy");
        assertThat(database.getCollection("streams").find(Filters.eq("index_set_id", indexSet.id())).first()).containsEntry("title", "Web proxy");
        assertThat(injector.getInstance(IndicesAdapter.class).getIndexMapping("web_proxy_0"))
                .isEqualTo(Map.of("message", Map.of("properties", Map.of("status_name", Map.of("type", "keyword")))));
        assertThat(installed.spotlightPacks()).extracting(SpotlightPackRecord::contentPackId).containsExactly("5a1e0000-0000-4000-8000-000000000001");
        assertThat(database.getCollection("content_packs_installations").countDocuments()).isOne();

        // The same adapter instance later sees an override inserted after it was built, so
        // overrides are consulted on each get; a key in neither the CSV file nor the overrides,
        // such as "500", yields empty.
        final IlluminateCSVFileDataAdapter lookup = storedLookupAdapter();
        assertThat(lookup.get("404")).contains("Not Found");
        injector.getInstance(IlluminateOverrideProvider.class).insertOverridesForAdapterId("http_status_adapter", storedAdapter().id(), false, Map.of("200", "Fine"));
        assertThat(lookup.get("200")).contains("Fine");
        assertThat(lookup.get("500")).isEmpty();

        // The closing quote in "http-status\"" limits the rename to that exact JSON string value,
        // so version 2.0.0 carries the lookup table name http-status-names.
        bundles.upload("sample-2.zip", sampleBundle("1.0.0", "2.0.0", "http-status\"", "http-status-names\""));
        bundles.enableBundle("2.0.0", "token");
        final BundleRecord active = bundles.findBundleByVersion("2.0.0").orElseThrow();
        assertThat(active.enabled()).isTrue();
        assertThat(active.spotlightPacks()).extracting(SpotlightPackRecord::contentPackId).containsExactly("5a1e0000-0000-4000-8000-000000000001");
        // Enabling the new version replaces the lookup table, leaving only http-status-names,
        // keeps the spotlight content pack id, and a freshly built adapter still answers the
        // override for "200".
        assertThat(database.getCollection("lut_tables").find()).extracting(table -> table.get("name")).containsExactly("http-status-names");
        assertThat(storedLookupAdapter().get("200")).contains("Fine");
        // After the switch 1.0.0 is no longer enabled, so its delete succeeds where it was refused
        // earlier.
        bundles.delete("1.0.0");

        // Uninstalling disables the packs and removes both the content pack installation and the
        // lookup table.
        bundles.uninstallPacksForBundle("2.0.0", Set.of("web"), Set.of("web_dashboards"), "token");
        assertThat(bundles.findBundleByVersion("2.0.0").orElseThrow().packs()).noneMatch(p -> p.enabled());
        assertThat(database.getCollection("content_packs_installations").countDocuments()).isZero();
        assertThat(database.getCollection("lut_tables").countDocuments()).isZero();
    }

    @Test
    void aNewIndexSetsIndicesGetTheMappingsOfTheBundlesTemplate() throws IOException {
        start(false);
        bundles.upload("sample.zip", sampleBundle());
        bundles.installPacksForBundle("1.0.0", Set.of("web"), Set.of(), "token");
        final Map<String, Object> templateMapping = Map.of("message", Map.of("properties", Map.of("status", Map.of("type", "keyword"))));
        final IndicesAdapter indices = injector.getInstance(IndicesAdapter.class);
        assertThat(indices.getIndexMapping("web_proxy_0")).isEqualTo(templateMapping);

        final IndexSetConfig config = injector.getInstance(IndexSetService.class).findOne(DBQuery.is("index_prefix", "web_proxy")).orElseThrow();
        injector.getInstance(MongoIndexSet.Factory.class).create(config).cycle();
        assertThat(indices.getIndexMapping("web_proxy_1")).isEqualTo(templateMapping);
    }

    @Test
    void aSpotlightPackThatFailsToInstallIsDisabledWithANotification() throws IOException {
        start(false);
        // Turning the empty entities array into an unterminated one makes the spotlight pack's
        // content pack unreadable, so its install throws, the pack stays disabled and a
        // notification names it.
        bundles.upload("sample.zip", sampleBundle("\"entities\":[]", "\"entities\":["));
        assertThatThrownBy(() -> bundles.installPacksForBundle("1.0.0", Set.of(), Set.of("web_dashboards"), "token"))
                .isInstanceOf(BundleInstallationException.class);
        assertThat(bundles.findBundleByVersion("1.0.0").orElseThrow().spotlightPacks()).noneMatch(SpotlightPackRecord::enabled);
        assertThat(database.getCollection("notifications").find().first().get("details", Document.class))
                .containsEntry("description", "Failed to install content pack for Illuminate spotlight pack Web proxy dashboards");
    }

    /**
     * Reads the stored data adapter straight from lut_data_adapters through MongoJack with the
     * host's mapper; findOne returns the first document, and these tests store only one adapter.
     */
    private DataAdapterDto storedAdapter() {
        return JacksonDBCollection.wrap(injector.getInstance(MongoConnection.class).getDatabase().getCollection("lut_data_adapters"),
                DataAdapterDto.class, String.class, injector.getInstance(MongoJackObjectMapperProvider.class).get()).findOne();
    }

    private IlluminateCSVFileDataAdapter storedLookupAdapter() {
        // The factory builds a working adapter from the stored DTO, so each call gives a fresh
        // instance.
        return injector.getInstance(IlluminateCSVFileDataAdapter.Factory.class).create(storedAdapter());
    }

    @Test
    void statusReportsTheActiveBundleAndOlderIlluminateContent() throws IOException {
        start(false);
        final IlluminateStatusService statusService = injector.getInstance(IlluminateStatusService.class);
        // Illuminate counts as enabled once a bundle exists, since the first upload is enabled.
        assertThat(statusService.getIlluminateStatus().illuminateEnabled()).isFalse();
        bundles.upload("sample.zip", sampleBundle());
        assertThat(statusService.getIlluminateStatus().illuminateEnabled()).isTrue();

        assertThat(statusService.getIlluminateStatus().deprecatedIlluminateEnabled()).isFalse();
        // A pipeline whose title starts with "Illuminate:" but whose source declares another name
        // does not count as older content; the second one, whose declared name equals its title,
        // does.
        database.getCollection("pipeline_processor_pipelines").insertOne(new Document("title", "Illuminate: old")
                .append("source", "pipeline \"Web\"\nend"));
        assertThat(statusService.getIlluminateStatus().deprecatedIlluminateEnabled()).isFalse();
        database.getCollection("pipeline_processor_pipelines").insertOne(new Document("title", "Illuminate: older")
                .append("source", "pipeline \"Illuminate: older\"\nend"));
        assertThat(statusService.getIlluminateStatus().deprecatedIlluminateEnabled()).isTrue();
    }

    @Test
    void developmentModeReadsTheConfigDirectoryAndRefusesChanges() throws IOException {
        start(true);
        // In development mode uploads are refused, and content comes from the config directory
        // whatever version is asked for, here "any".
        assertThatThrownBy(() -> bundles.upload("sample.zip", sampleBundle())).isInstanceOf(BundleOperationException.class);
        final BundleContent content = injector.getInstance(BundleContentResolver.class).getBundleContent("any");
        injector.getInstance(BundleContentValidator.class).validate(content);
        assertThat(content.readMetadata().bundle().version()).isEqualTo("1.0.0");
        assertThat(content.readCSVLookupTableFiles()).hasSize(1);
    }
}
