package org.zennoren.plugins.archive.backends;

import java.util.Set;

/**
 * What an archiving run reads: one index, limited to the included streams.
 */
public record ArchiveJobParameters(String indexName, long totalDocuments, Set<String> includedStreams) {
}
