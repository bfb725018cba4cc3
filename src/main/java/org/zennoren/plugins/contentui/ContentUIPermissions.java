/*
 * Registers the indicator template permissions, read and edit, each with a display description,
 * and adds neither one to the reader base permissions.
 */
package org.zennoren.plugins.contentui;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

/**
 * Declares the permission strings that IndicatorTemplateResource checks.
 */
public class ContentUIPermissions implements PluginPermissions {
    public static final String SUMMARY_TEMPLATES_READ = "summary_templates:read";
    public static final String SUMMARY_TEMPLATES_EDIT = "summary_templates:edit";

    /**
     * Built once per instance, and permissions returns this same immutable set on every call.
     */
    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            Permission.create(SUMMARY_TEMPLATES_READ, "View Indicator Templates"),
            Permission.create(SUMMARY_TEMPLATES_EDIT, "Edit Indicator Templates"));

    @Override
    public Set<Permission> permissions() {
        return permissions;
    }

    @Override
    public Set<Permission> readerBasePermissions() {
        // An empty set means the reader role receives neither permission, so viewing templates
        // needs an explicit grant.
        return Collections.emptySet();
    }
}
