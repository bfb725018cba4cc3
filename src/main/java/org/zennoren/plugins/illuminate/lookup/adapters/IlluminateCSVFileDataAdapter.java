/*
 * Answers single-key lookups for a stored data adapter. get first asks the override store under
 * the adapter's stored id. Only when no override exists does it read the configured CSV file from
 * the active bundle, split each line into values and scan the data rows. The header row gives the
 * positions of the key and value columns, and normalize folds case the same way for the lookup key
 * and for each row's key. The file is found and parsed again on every get call.
 */
package org.zennoren.plugins.illuminate.lookup.adapters;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.inject.assistedinject.Assisted;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.lookup.adapters.LookupDataAdapterConfiguration;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentException;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentResolver;
import org.zennoren.plugins.illuminate.bundle.content.BundleFile;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.installation.BundleInstallationException;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * A lookup data adapter over a CSV file of the active bundle, whose values the overrides of the adapter replace.
 */
public class IlluminateCSVFileDataAdapter {
    public static final String NAME = "illuminate_csv_file";

    /**
     * Assisted-injection factory: callers pass only the stored DataAdapterDto; the bundle and
     * override services are injected.
     */
    public interface Factory {
        IlluminateCSVFileDataAdapter create(DataAdapterDto dataAdapter);
    }

    private final DataAdapterDto dataAdapter;
    private final Config config;
    private final BundleDao bundleDao;
    private final BundleContentResolver bundleContentResolver;
    private final IlluminateOverrideProvider overrideProvider;

    @Inject
    public IlluminateCSVFileDataAdapter(@Assisted DataAdapterDto dataAdapter,
                                        BundleDao bundleDao,
                                        BundleContentResolver bundleContentResolver,
                                        IlluminateOverrideProvider overrideProvider) {
        this.dataAdapter = dataAdapter;
        // The adapter's config must be a Config, otherwise this cast throws ClassCastException.
        this.config = (Config) dataAdapter.config();
        this.bundleDao = bundleDao;
        this.bundleContentResolver = bundleContentResolver;
        this.overrideProvider = overrideProvider;
    }

    /**
     * The override of the key for this stored adapter if there is one, else the value column of the first row
     * whose key column holds the key.
     */
    public Optional<String> get(String key) {
        final String lookupKey = normalize(key);
        final Optional<IlluminateCSVFileOverrideEntry> override = overrideProvider.getByAdapterIdAndKey(dataAdapter.id(), lookupKey);
        if (override.isPresent()) {
            return Optional.of(override.get().value());
        }
        // Each line of the UTF-8 file becomes one row; row 0 is the header.
        final List<List<String>> rows = new String(readCsvFile().data(), StandardCharsets.UTF_8).lines()
                .map(IlluminateCSVFileDataAdapter::split)
                .collect(Collectors.toList());
        final int keyIndex = rows.get(0).indexOf(config.keyColumn());
        final int valueIndex = rows.get(0).indexOf(config.valueColumn());
        // Rows too short to hold both columns are skipped; with key column 0 and value column 2, a
        // row of two values never matches.
        return rows.stream().skip(1)
                .filter(row -> row.size() > Math.max(keyIndex, valueIndex) && lookupKey.equals(normalize(row.get(keyIndex))))
                .map(row -> row.get(valueIndex))
                .findFirst();
    }

    private String normalize(String key) {
        // With case-insensitive lookup, ABC and abc both become abc; the English locale keeps the
        // result independent of the server's default locale.
        return config.caseInsensitiveLookup() ? key.toLowerCase(Locale.ENGLISH) : key;
    }

    private BundleFile readCsvFile() {
        final String version = bundleDao.getActiveBundle().orElseThrow(BundleInstallationException::noActiveBundleFound).version();
        // Path.endsWith compares whole name elements: lookups/countries.csv ends with
        // countries.csv, but mycountries.csv does not. The first matching file is used.
        return bundleContentResolver.getBundleContent(version).readCSVLookupTableFiles().stream()
                .filter(file -> Paths.get(file.fileName()).endsWith(config.path()))
                .findFirst()
                .orElseThrow(() -> new BundleContentException(f("Lookup file '%s' not found in bundle version '%s'", config.path(), version)));
    }

    /**
     * Splits a CSV line at the commas outside double quotes and unquotes the values.
     */
    private static List<String> split(String line) {
        // A comma splits only when an even number of quotes follows it up to the line end. For
        // a,"b,c",d the middle comma has one quote after it, so the row is a, b,c and d. Limit -1
        // keeps trailing empty values, so a,b, gives three values.
        return Arrays.stream(line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1))
                .map(value -> value.trim().replaceAll("^\"|\"$", "").replace("\"\"", "\""))
                .collect(Collectors.toList());
    }

    /**
     * Settings stored with the data adapter, read and written by Jackson under snake_case names
     * such as key_column.
     */
    public static class Config implements LookupDataAdapterConfiguration {
        private final String path;
        private final String keyColumn;
        private final String valueColumn;
        private final boolean caseInsensitiveLookup;

        @JsonCreator
        public Config(@JsonProperty("path") String path,
                      @JsonProperty("key_column") String keyColumn,
                      @JsonProperty("value_column") String valueColumn,
                      @JsonProperty("case_insensitive_lookup") boolean caseInsensitiveLookup) {
            this.path = path;
            this.keyColumn = keyColumn;
            this.valueColumn = valueColumn;
            this.caseInsensitiveLookup = caseInsensitiveLookup;
        }

        @JsonProperty("path")
        public String path() {
            return path;
        }

        @JsonProperty("key_column")
        public String keyColumn() {
            return keyColumn;
        }

        @JsonProperty("value_column")
        public String valueColumn() {
            return valueColumn;
        }

        @JsonProperty("case_insensitive_lookup")
        public boolean caseInsensitiveLookup() {
            return caseInsensitiveLookup;
        }
    }
}
