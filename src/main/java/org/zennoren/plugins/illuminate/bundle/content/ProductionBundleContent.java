/*
 * Serves bundle content from a ZIP archive held as a byte array, opening a fresh ZipInputStream
 * over those bytes for every lookup. findAndRead scans entries in archive order and hands the
 * stream of the first exactly named entry to a reader function, while readFiles extracts every
 * entry a predicate accepts. Metadata and processing content are parsed once and memoized; index
 * files resolve to elasticsearch/v<major>/<name>, with OpenSearch always mapped to v7.
 * BundleContentException must be unchecked, being thrown from lambdas and undeclared methods,
 * while the existence checks turn every failure into false.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.google.common.base.Suppliers;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.graylog2.shared.utilities.StringUtils;
import org.graylog2.storage.SearchVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content loaded from a ZIP file bundle held in memory.
 */
public class ProductionBundleContent implements BundleContent {

    private static final Logger LOG = LoggerFactory.getLogger(ProductionBundleContent.class);

    private final String PROCESSING_CONTENT_FILE = "processing-content.toml";

    /**
     * Each lookup wraps these bytes in its own new stream, so lookups never share a read position
     * and none of them alters the archive.
     */
    private final byte[] bundleZip;
    private final BundleMetadataReader bundleMetadataReader;
    private final BundleProcessingContentReader bundleProcessingContentReader;

    // cache metadata and processing context to avoid re-reading the bundle again and again
    private Supplier<BundleMetadata> cachedBundleMetadata = Suppliers.memoize(this::readMetadataFromSource);
    /**
     * The method references capture this, but the fields they use are read only on the first
     * get(), after the constructor has assigned them. Guava's memoize keeps the first successful
     * result; a call that throws caches nothing, so a later call reads the archive again.
     */
    private Supplier<BundleProcessingContent> cachedBundleProcessingContent = Suppliers.memoize(this::readProcessingContentFromSource);

    public ProductionBundleContent(final byte[] bundleZip,
                                   final BundleMetadataReader bundleMetadataReader,
                                   final BundleProcessingContentReader bundleProcessingContentReader) {
        this.bundleZip = bundleZip;
        this.bundleMetadataReader = bundleMetadataReader;
        this.bundleProcessingContentReader = bundleProcessingContentReader;
    }

    @Override
    public BundleMetadata readMetadata() throws BundleContentException {
        return cachedBundleMetadata.get();
    }

    private BundleMetadata readMetadataFromSource() {
        try {
            // Catching Exception also wraps the not-found BundleContentException from findAndRead,
            // so every failure here carries the same outer message.
            return findAndRead(bundleZip, "bundle.toml", bundleMetadataReader::parse);
        } catch (Exception e) {
            throw new BundleContentException(StringUtils.f("Failed to read bundle metadata '%s' file", "bundle.toml"), e);
        }
    }

    /**
     * Finds the desired file in a ZIP file archive and allows reading from a stream.
     *
     * @param sourceZipFile  the ZIP file bytes to search in
     * @param targetFileName the filename in the ZIP
     * @param fileReader     consumer called with {@link InputStream} to read the specific file
     * @param <R>            the result type of the file reader
     * @return the result of the file reader call in the successful case
     * @throws IOException              if loading the archive fails
     * @throws BundleContentException if the given target file cannot be found
     */
    private <R> R findAndRead(byte[] sourceZipFile, String targetFileName, Function<InputStream, R> fileReader) throws IOException {
        // The stream is closed when this method returns, so fileReader must take everything it
        // needs from the stream before returning.
        try (final ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(sourceZipFile))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Names are compared exactly, directory prefix included, and when names repeat
                // only the first entry in archive order is read.
                if (entry.getName().contentEquals(targetFileName)) {
                    // Here the stream starts at this entry's data and ends where that entry ends,
                    // so the reader sees only this one file.
                    return fileReader.apply(zipInputStream);
                }
            }
        }
        // Reached only when no entry matched; an IOException while scanning propagates to the
        // caller instead.
        throw new BundleContentException(StringUtils.f("No entry '%s' found in the bundle ZIP file!", targetFileName));
    }

    @Override
    public BundleProcessingContent readProcessingContent() throws BundleContentException {
        return cachedBundleProcessingContent.get();
    }

    private BundleProcessingContent readProcessingContentFromSource() {
        try {
            // Only IOException is wrapped here, so a missing processing-content.toml reaches
            // callers as the unwrapped not-found exception.
            return findAndRead(bundleZip, PROCESSING_CONTENT_FILE, bundleProcessingContentReader::parse);
        } catch (IOException e) {
            throw new BundleContentException(StringUtils.f("Failed to read bundle processing content '%s' file", PROCESSING_CONTENT_FILE), e);
        }
    }

    @Override
    public Set<BundleFile> readCSVLookupTableFiles() {
        // Matches entries in any directory, case-sensitively: reports/a.csv is included, a.CSV is
        // not.
        return readFiles(entry -> entry.getName().endsWith(".csv"));
    }

    @Override
    public BundleFile readIndexTemplate(SearchVersion searchVersion, String fileName) throws BundleContentException {
        return readElasticsearchFile(searchVersion, fileName);
    }

    private BundleFile readElasticsearchFile(SearchVersion searchVersion, String fileName) throws BundleContentException {
        final String filePath;
        // Only the major version selects the directory: Elasticsearch 8 with template.json gives
        // elasticsearch/v8/template.json, and OpenSearch 2 gives elasticsearch/v7/template.json.
        final int majorVersion = searchVersion.version().getMajorVersion();
        if (searchVersion.isElasticsearch()) {
            filePath = elasticsearchFilePath(majorVersion, fileName);
        } else if (searchVersion.isOpenSearch()) {
            filePath = openSearchFilePath(majorVersion, fileName);
        } else {
            throw new BundleContentException(StringUtils.f("Unsupported search version: %s", searchVersion));
        }
        try {
            return findAndRead(bundleZip, filePath, fileStream -> {
                try {
                    final byte[] bundleFileContent = IOUtils.toByteArray(fileStream);
                    // The returned file name is the bare fileName argument, not the archive path
                    // it was read from.
                    return BundleFile.builder()
                            .fileName(fileName)
                            .data(bundleFileContent)
                            .build();
                } catch (IOException e) {
                    throw new BundleContentException(StringUtils.f("Failed to load production %s file", filePath), e);
                }
            });
        } catch (IOException e) {
            // A missing entry is not an IOException and passes through as findAndRead's own
            // not-found exception.
            throw new BundleContentException(StringUtils.f("Failed to load production %s file", filePath), e);
        }
    }

    private String elasticsearchFilePath(int elasticSearchVersion, String fileName) {
        return StringUtils.f("elasticsearch/v%s/%s", elasticSearchVersion, fileName);
    }

    private String openSearchFilePath(int openSearchVersion, String fileName) {
        // OpenSearch always uses the Elasticsearch 7 files.
        return StringUtils.f("elasticsearch/v%s/%s", 7, fileName);
    }

    @Override
    public BundleFile readIndexUpdate(SearchVersion searchVersion, String fileName) throws BundleContentException {
        // Template and update files share one directory scheme, so this resolves exactly as
        // readIndexTemplate does.
        return readElasticsearchFile(searchVersion, fileName);
    }

    @Override
    public Set<BundleFile> readContentPackFiles(Set<String> fileNames) {
        // fileNames must hold full entry names including directory prefixes; names not in the
        // archive are simply absent from the result.
        return readFiles(entry -> fileNames.contains(entry.getName()));
    }

    @Override
    public boolean indexTemplateFileExists(SearchVersion searchVersion, String fileName) throws BundleContentException {
        // Picks the path the same way readElasticsearchFile does, but an unsupported search type
        // throws here instead of returning false.
        final int majorVersion = searchVersion.version().getMajorVersion();
        if (searchVersion.isElasticsearch()) {
            return elasticsearchFileExists(majorVersion, fileName);
        } else if (searchVersion.isOpenSearch()) {
            return openSearchFileExists(majorVersion, fileName);
        } else {
            throw new BundleContentException(StringUtils.f("Unsupported search version: %s", searchVersion));
        }
    }

    private boolean openSearchFileExists(int openSearchVersion, String fileName) {
        final String filePath = openSearchFilePath(openSearchVersion, fileName);
        return fileExists(filePath);
    }

    private boolean elasticsearchFileExists(int elasticSearchVersion, String fileName) {
        final String filePath = elasticsearchFilePath(elasticSearchVersion, fileName);
        return fileExists(filePath);
    }

    private boolean fileExists(String filePath) {
        try {
            // A missing entry, a scan error or a failing stream check all give false, so callers
            // cannot tell these cases apart.
            return findAndRead(bundleZip, filePath, fileStream -> {
                try {
                    return fileStream.available() > 0;
                } catch (IOException e) {
                    return false;
                }
            });
        } catch (IOException | BundleContentException e) {
            return false;
        }
    }

    private Set<BundleFile> readFiles(Predicate<ZipEntry> filter) {
        final Set<BundleFile> files = new HashSet<>();
        // Scans the whole archive and copies each matching entry fully into memory; an I/O error
        // aborts the whole extraction.
        try (final ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(bundleZip))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                LOG.info("Checking for file [{}]", entry.getName());
                if (filter.test(entry)) {
                    LOG.debug("Extracting contents of file [{}].", entry.getName());
                    final ByteArrayOutputStream os = new ByteArrayOutputStream();
                    ByteStreams.copy(zipInputStream, os);
                    final byte[] bytes = os.toByteArray();
                    final BundleFile file = BundleFile.builder()
                            .fileName(entry.getName())
                            .data(bytes)
                            .build();
                    files.add(file);
                    LOG.debug("File [{}] extracted successfully.", entry.getName());
                }
            }
        } catch (IOException e) {
            throw new BundleContentException(StringUtils.f("Failed to extract files from bundle"), e);
        }
        return files;
    }

    @Override
    public boolean indexUpdateFileExists(SearchVersion elasticSearchVersion, String fileName) {
        // Update files sit beside templates, so this is the same check as for templates.
        return indexTemplateFileExists(elasticSearchVersion, fileName);
    }

    @Override
    public boolean csvLookupTableFileExists(String filePath) {
        // filePath is matched as an exact archive entry name, directory prefix included.
        return fileExists(filePath);
    }
}
