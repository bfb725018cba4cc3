/*
 * Declares the plugin's three audit event names as colon-separated strings and returns them
 * together as one immutable set, so each name appears once.
 */
package org.zennoren.plugins.archive.audit;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

public class ArchiveAuditEventTypes implements PluginAuditEventTypes {
    public static final String ES_INDEX_CREATE = "archive:es_index:create";
    public static final String ARCHIVE_RESTORE_JOB_STOP = "archive:archive_restore_job:stop";
    public static final String ARCHIVE_RESTORE = "archive:archive:restore";

    @Override
    public Set<String> auditEventTypes() {
        return ImmutableSet.of(ES_INDEX_CREATE, ARCHIVE_RESTORE_JOB_STOP, ARCHIVE_RESTORE);
    }
}
