/*
 * Read access to a bundle: parsed metadata and processing content; CSV lookup files; index
 * templates and updates chosen by search version; and content pack files chosen by manifest path.
 * It also has existence checks for the lookup, template and update files that the validator calls
 * without reading them.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import java.util.Set;

import org.zennoren.plugins.illuminate.bundle.BundleOperationException;
import org.graylog2.storage.SearchVersion;

public interface BundleContent {

    BundleMetadata readMetadata() throws BundleOperationException;

    BundleProcessingContent readProcessingContent() throws BundleOperationException;

    Set<BundleFile> readCSVLookupTableFiles();

    BundleFile readIndexTemplate(SearchVersion searchVersion, String templateFile);

    BundleFile readIndexUpdate(SearchVersion searchVersion, String updateFile);

    Set<BundleFile> readContentPackFiles(Set<String> manifestPaths);

    boolean csvLookupTableFileExists(String path);

    boolean indexTemplateFileExists(SearchVersion searchVersion, String templateFile);

    boolean indexUpdateFileExists(SearchVersion searchVersion, String updateFile);
}
