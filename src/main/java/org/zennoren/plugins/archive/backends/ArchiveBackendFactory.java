package org.zennoren.plugins.archive.backends;

/**
 * Builds the backend of a stored backend config.
 */
public interface ArchiveBackendFactory {
    ArchiveBackend create(ArchiveBackendConfig config);
}
