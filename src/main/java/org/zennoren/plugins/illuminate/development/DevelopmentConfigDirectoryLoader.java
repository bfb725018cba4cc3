/*
 * Reads a bundle's files straight from a directory instead of a bundle ZIP file.
 * loadProcessingContent parses processing-content.toml at the directory root through the injected
 * reader. listCsvFiles walks the whole tree for CSV files. The two exists checks resolve paths
 * against the same root, with Elasticsearch files under elasticsearch/v<major>/.
 */
package org.zennoren.plugins.illuminate.development;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.storage.SearchVersion;
import org.zennoren.plugins.illuminate.bundle.content.BundleProcessingContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleProcessingContentReader;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * Reads bundle files from the development config directory, laid out like a bundle ZIP file.
 */
public class DevelopmentConfigDirectoryLoader {
    /**
     * Root against which every file name and relative path of the loader is resolved.
     */
    private final Path directory;
    private final BundleProcessingContentReader bundleProcessingContentReader;

    @Inject
    public DevelopmentConfigDirectoryLoader(@Named("illuminate_development_config_directory") Path directory,
                                            BundleProcessingContentReader bundleProcessingContentReader) {
        this.directory = directory;
        this.bundleProcessingContentReader = bundleProcessingContentReader;
    }

    /**
     * Empty when the directory has no processing-content.toml.
     */
    public Optional<BundleProcessingContent> loadProcessingContent() throws IOException {
        final Path file = directory.resolve("processing-content.toml");
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        try (InputStream toml = Files.newInputStream(file)) {
            return Optional.of(bundleProcessingContentReader.parse(toml));
        }
    }

    public Collection<Path> listCsvFiles() throws IOException {
        // Files.walk recurses into every subdirectory and holds directory handles open while the
        // stream lives, so the try block closes it.
        try (Stream<Path> files = Files.walk(directory)) {
            // The suffix test is case-sensitive: data.csv is listed, data.CSV is not.
            return files.filter(path -> path.toString().endsWith(".csv")).collect(Collectors.toList());
        }
    }

    /**
     * OpenSearch of any version uses the Elasticsearch 7 files, as in a bundle ZIP file.
     */
    public boolean elasticSearchFileExists(SearchVersion searchVersion, String fileName) {
        // Example: Elasticsearch 7.10 gives 7 and Elasticsearch 8.x gives 8. OpenSearch 2.x also
        // gives 7, so the check looks in elasticsearch/v7/.
        final int majorVersion = searchVersion.isOpenSearch() ? 7 : searchVersion.version().getMajorVersion();
        return Files.exists(directory.resolve(f("elasticsearch/v%s/%s", majorVersion, fileName)));
    }

    public boolean lookupFileExists(String path) {
        return Files.exists(directory.resolve(path));
    }
}
