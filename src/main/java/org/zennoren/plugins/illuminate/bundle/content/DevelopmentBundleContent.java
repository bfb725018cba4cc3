/*
 * Serves bundle content from the development config directory rather than from an archive:
 * metadata comes from the metadata reader's development loader, processing content and CSV files
 * from the directory loader. Failures of the two required reads become BundleOperationException,
 * while CSV reading is best effort and only logs what it cannot list or read. Existence checks are
 * passed to the directory loader, with template and update checks sharing one lookup.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.zennoren.plugins.illuminate.bundle.BundleOperationException;
import org.zennoren.plugins.illuminate.development.DevelopmentConfigDirectoryLoader;
import org.graylog2.storage.SearchVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content loaded from the development config directory.
 */
public class DevelopmentBundleContent implements BundleContent {

    private static final Logger LOG = LoggerFactory.getLogger(DevelopmentBundleContent.class);

    public static final String PROCESSING_ERROR = "Failed to load processing content.";

    private final DevelopmentConfigDirectoryLoader devConfigLoader;
    private final BundleMetadataReader bundleMetadataReader;

    @Inject
    public DevelopmentBundleContent(final DevelopmentConfigDirectoryLoader devConfigLoader,
                                    final BundleMetadataReader bundleMetadataReader) {
        this.devConfigLoader = devConfigLoader;
        this.bundleMetadataReader = bundleMetadataReader;
    }

    @Override
    public BundleMetadata readMetadata() throws BundleOperationException {
        try {
            // A missing development metadata file surfaces as FileNotFoundException, which is
            // rethrown with that cause kept.
            return bundleMetadataReader.loadDevelopmentBundle();
        } catch (FileNotFoundException e) {
            throw new BundleOperationException("Failed to load development bundle.toml file.", e);
        }
    }

    @Override
    public BundleProcessingContent readProcessingContent() throws BundleOperationException {
        try {
            LOG.debug("Reading processing content.");
            // An empty Optional and an IOException both end in the same PROCESSING_ERROR message;
            // only the IOException case carries a cause.
            return devConfigLoader.loadProcessingContent().orElseThrow(() -> new BundleOperationException(PROCESSING_ERROR));
        } catch (IOException e) {
            throw new BundleOperationException(PROCESSING_ERROR, e);
        }
    }

    @Override
    public Set<BundleFile> readCSVLookupTableFiles() {
        // If listing fails, the error is logged and this set stays empty, so the method returns an
        // empty set instead of throwing.
        final Set<Path> csvPaths = new HashSet<>();
        try {
            csvPaths.addAll(devConfigLoader.listCsvFiles());
        } catch (IOException e) {
            LOG.error("Failed to list CSV files.", e);
        }
        final HashSet<BundleFile> bundleFiles = new HashSet<>();
        for (Path csvPath : csvPaths) {
            // Each file is read whole into memory; an unreadable file is logged and skipped while
            // the others are still returned.
            try {
                final byte[] data = Files.readAllBytes(csvPath);
                // The file name recorded is the full path string, not just the base name.
                bundleFiles.add(BundleFile.builder()
                        .fileName(csvPath.toString())
                        .data(data)
                        .build());
            } catch (IOException e) {
                LOG.error("Failed to read CSV file bytes.", e);
            }
        }

        return bundleFiles;
    }

    @Override
    public BundleFile readIndexTemplate(SearchVersion elasticSearchVersion, String fileName) {
        return null;
    }

    @Override
    public BundleFile readIndexUpdate(SearchVersion elasticSearchVersion, String fileName) {
        return null;
    }

    @Override
    public Set<BundleFile> readContentPackFiles(Set<String> fileNames) {
        return null;
    }

    @Override
    public boolean indexTemplateFileExists(SearchVersion elasticSearchVersion, String fileName) {
        return devConfigLoader.elasticSearchFileExists(elasticSearchVersion, fileName);
    }

    @Override
    public boolean indexUpdateFileExists(SearchVersion elasticSearchVersion, String fileName) {
        // Same lookup as indexTemplateFileExists, so both give the same answer for the same
        // version and file name.
        return devConfigLoader.elasticSearchFileExists(elasticSearchVersion, fileName);
    }

    @Override
    public boolean csvLookupTableFileExists(String fileName) {
        return devConfigLoader.lookupFileExists(fileName);
    }
}
