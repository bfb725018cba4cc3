/*
 * Declares the security plugin's permission strings, their display descriptions, and four built-in
 * roles that bundle them for Graylog authorization. The three string constants are used in three
 * places: the described Permission objects returned by permissions(), the public ALL set, and the
 * role definitions. The Security Admin role also takes every entry of SigmaRulePermissions.ALL, so
 * a permission added there is granted to that role as well.
 */
package org.zennoren.plugins.securityapp;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.zennoren.plugins.securityapp.sigma.rest.SigmaRulePermissions;
import org.zennoren.security.authzroles.BuiltinRole;
import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class SecurityAppPermissions implements PluginPermissions {

    /**
     * Each string has the form area:action, and these exact values are what the roles below grant,
     * so renaming one changes what every role holding it allows.
     */
    public static final String GRAYLOG_SECURITY_READ = "graylog_security:read";
    public static final String ANOMALY_CONFIGURATION_EDIT = "anomaly_configuration:edit";
    public static final String ANOMALY_CONFIGURATION_READ = "anomaly_configuration:read";

    private static final Permission GRAYLOG_SECURITY_READ_PERMISSION = Permission.create(GRAYLOG_SECURITY_READ, "View Graylog Security application");
    private static final Permission ANOMALY_CONFIGURATION_EDIT_PERMISSION = Permission.create(ANOMALY_CONFIGURATION_EDIT, "Edit Anomaly Detection configuration");
    private static final Permission ANOMALY_CONFIGURATION_READ_PERMISSION = Permission.create(ANOMALY_CONFIGURATION_READ, "View Anomaly Detection configuration");

    /**
     * Wraps the same three strings with human-readable descriptions; this set is what
     * permissions() returns.
     */
    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            GRAYLOG_SECURITY_READ_PERMISSION,
            ANOMALY_CONFIGURATION_EDIT_PERMISSION,
            ANOMALY_CONFIGURATION_READ_PERMISSION);

    /**
     * Lists the same three strings as the Permission set above, without descriptions, so a new
     * permission has to be added to both to appear everywhere.
     */
    public static final Set<String> ALL = ImmutableSet.of(
            GRAYLOG_SECURITY_READ,
            ANOMALY_CONFIGURATION_EDIT,
            ANOMALY_CONFIGURATION_READ
    );

    /**
     * The roles differ only in the strings they hold: the two reader roles get read permissions
     * only, Anomaly Detection Manager gets all three of this class's strings, and Security Admin
     * adds every Sigma rule permission on top.
     */
    private static final Set<BuiltinRole> BUILT_IN_ROLES = ImmutableSet.of(
            BuiltinRole.create("Security Admin",
                    "Grants read/write access to all Graylog Security features (built-in)",
                    ImmutableSet.<String>builder()
                            .addAll(SecurityAppPermissions.ALL)
                            .addAll(SigmaRulePermissions.ALL)
                            .build()),
            BuiltinRole.create("Security Reader",
                    "Grants read access to all Graylog Security features (built-in)",
                    ImmutableSet.<String>builder()
                            .add(GRAYLOG_SECURITY_READ)
                            .add(ANOMALY_CONFIGURATION_READ)
                            .add(SigmaRulePermissions.SIGMA_RULES_READ)
                            .build()),

            BuiltinRole.create("Anomaly Detection Reader",
                    "Grants read access to Graylog Anomaly Detection configurations (built-in)",
                    ImmutableSet.of(GRAYLOG_SECURITY_READ, ANOMALY_CONFIGURATION_READ)),

            BuiltinRole.create("Anomaly Detection Manager",
                    "Grants full control over Graylog Anomaly Detection configurations (built-in)",
                    ImmutableSet.of(GRAYLOG_SECURITY_READ, ANOMALY_CONFIGURATION_READ, ANOMALY_CONFIGURATION_EDIT))
    );

    @Override
    public Set<Permission> permissions() {
        return permissions;
    }

    @Override
    public Set<Permission> readerBasePermissions() {
        // Returns an empty set, so this plugin adds nothing to the base permissions of readers.
        return Collections.emptySet();
    }

    @Override
    public Set<String> allPermissions() {
        // Creates a new instance only to reach its permission set, then keeps each Permission's
        // string; the result holds the same three strings as ALL, but in a set collected with
        // Collectors.toSet instead of the immutable ALL.
        return new SecurityAppPermissions().permissions().stream()
                .map(Permission::permission)
                .collect(Collectors.toSet());
    }

    @Override
    public Set<BuiltinRole> builtinRoles() {
        return BUILT_IN_ROLES;
    }
}
