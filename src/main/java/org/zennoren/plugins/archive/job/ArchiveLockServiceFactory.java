/*
 * Creates ArchiveLockService instances, so each caller holds its own lock state.
 */
package org.zennoren.plugins.archive.job;

public interface ArchiveLockServiceFactory {
    ArchiveLockService create();
}
