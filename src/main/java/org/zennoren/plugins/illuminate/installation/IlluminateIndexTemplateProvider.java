/*
 * Builds the index template the host asks for on an index set. It takes the active bundle's
 * version and resolves that bundle's content. It then picks the metadata index whose prefix
 * matches the set, reads that index's template file for the given search version and parses it
 * into a JSON map.
 */
package org.zennoren.plugins.illuminate.installation;

import java.util.Map;

import javax.inject.Inject;

import org.graylog2.indexer.IndexTemplateProvider;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.storage.SearchVersion;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentResolver;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;

/**
 * The index template of an "illuminate_content" index set: the index_set_template_file of the active bundle's
 * index whose prefix is the set's prefix (compared ignoring case, as the installer lowercases it).
 */
public class IlluminateIndexTemplateProvider implements IndexTemplateProvider {
    private final BundleDao bundleDao;
    private final BundleContentResolver bundleContentResolver;
    private final BundleElasticsearchFileContentReader fileContentReader;

    @Inject
    public IlluminateIndexTemplateProvider(BundleDao bundleDao, BundleContentResolver bundleContentResolver,
                                           BundleElasticsearchFileContentReader fileContentReader) {
        this.bundleDao = bundleDao;
        this.bundleContentResolver = bundleContentResolver;
        this.fileContentReader = fileContentReader;
    }

    @Override
    public Map<String, Object> create(IndexSetConfig indexSetConfig, SearchVersion searchVersion) {
        // Throws a BundleInstallationException when no bundle is active, so no template can be
        // made before a bundle is installed.
        final String version = bundleDao.getActiveBundle().orElseThrow(BundleInstallationException::noActiveBundleFound).version();
        final BundleContent bundleContent = bundleContentResolver.getBundleContent(version);
        // The first index in metadata order wins; an index prefix of Illuminate_Auth matches an
        // index set prefix illuminate_auth. No match throws with the version and prefix.
        final BundleMetadata.Index index = bundleContent.readMetadata().indices().stream()
                .filter(idx -> idx.indexSetPrefix().equalsIgnoreCase(indexSetConfig.indexPrefix()))
                .findFirst()
                .orElseThrow(() -> BundleInstallationException.indexWthIndexPrefixNotFound(version, indexSetConfig.indexPrefix()));
        return fileContentReader.read(bundleContent.readIndexTemplate(searchVersion, index.indexSetTemplateFile()).data());
    }
}
