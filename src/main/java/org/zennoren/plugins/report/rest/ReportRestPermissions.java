/*
 * Defines the four report permission strings that ReportResource's annotations check, and
 * registers each one with a description as a plugin permission. Readers get no base permissions,
 * so every report action has to be granted explicitly.
 */
package org.zennoren.plugins.report.rest;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class ReportRestPermissions implements PluginPermissions {
    public static final String REPORT_READ = "report:read";
    public static final String REPORT_CREATE = "report:create";
    public static final String REPORT_UPDATE = "report:update";
    public static final String REPORT_DELETE = "report:delete";

    @Override
    public Set<Permission> permissions() {
        return ImmutableSet.of(
                Permission.create(REPORT_READ, "Read reports"),
                Permission.create(REPORT_CREATE, "Create reports"),
                Permission.create(REPORT_UPDATE, "Update reports"),
                Permission.create(REPORT_DELETE, "Delete reports"));
    }

    @Override
    public Set<Permission> readerBasePermissions() {
        return ImmutableSet.of();
    }
}
