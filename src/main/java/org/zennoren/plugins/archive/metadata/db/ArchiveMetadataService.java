package org.zennoren.plugins.archive.metadata.db;

/**
 * The catalogue of archives. The backends hold it; restoring reads nothing from it.
 */
public class ArchiveMetadataService {
}
