/*
 * Declares the two Sigma rule permissions that SigmaRuleResource checks, each with a description.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class SigmaRulePermissions implements PluginPermissions {
    public static final String SIGMA_RULES_READ = "sigma_rules:read";
    public static final String SIGMA_RULES_EDIT = "sigma_rules:edit";

    /**
     * The bare permission strings, for code that needs them without descriptions.
     */
    public static final Set<String> ALL = ImmutableSet.of(SIGMA_RULES_READ, SIGMA_RULES_EDIT);

    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            Permission.create(SIGMA_RULES_READ, "View Sigma rules"),
            Permission.create(SIGMA_RULES_EDIT, "Create, change, enable, disable, delete and import Sigma rules"));

    @Override
    public Set<Permission> permissions() {
        return permissions;
    }

    /**
     * Empty, so neither permission is among the reader base permissions.
     */
    @Override
    public Set<Permission> readerBasePermissions() {
        return Collections.emptySet();
    }
}
