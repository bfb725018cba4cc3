/*
 * Holds the plugin's settings, each bound by jadconfig from a property key that starts with
 * "sigma_". Defaults apply when a key is not given. Validators reject non-positive integers and
 * durations, and empty strings. The key constants are public so other classes can ask for the same
 * values by name. GithubSigmaImportClient does this through @Named for its base URL, username,
 * repo and User-Agent.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.validators.PositiveDurationValidator;
import com.github.joschi.jadconfig.validators.PositiveIntegerValidator;
import com.github.joschi.jadconfig.validators.StringNotEmptyValidator;

import org.graylog2.plugin.PluginConfigBean;

public class SigmaConfiguration implements PluginConfigBean {
    public static final int DEFAULT_MAX_RULE_SIZE = 60000;
    public static final String PREFIX = "sigma_";
    /**
     * Each key is PREFIX plus a suffix, so MAX_RULE_LENGTH is "sigma_max_rule_length". Changing
     * PREFIX renames every key at once.
     */
    public static final String MAX_RULE_LENGTH =PREFIX + "max_rule_length";
    public static final String STATUS_SYNC_INTERVAL =PREFIX + "status_sync_interval";

    public static final String GITHUB_IMPORT_BASE_URL =PREFIX + "github_import_base_url";
    public static final String GITHUB_IMPORT_USERNAME =PREFIX + "github_import_username";
    public static final String GITHUB_IMPORT_REPO =PREFIX + "github_import_repo";
    public static final String GITHUB_IMPORT_USER_AGENT =PREFIX + "github_import_user_agent";
    public static final String GITHUB_IMPORT_SEARCH_INTERVAL =PREFIX + "github_import_search_interval";
    public static final String GITHUB_IMPORT_EXECUTION_INTERVAL =PREFIX + "github_import_execution_interval";

    /**
     * Defaults to DEFAULT_MAX_RULE_SIZE, which is 60000. PositiveIntegerValidator rejects zero or
     * a negative value when the configuration is loaded.
     */
    @Parameter(value = MAX_RULE_LENGTH, validators = PositiveIntegerValidator.class)
    private Integer maxRuleLength = DEFAULT_MAX_RULE_SIZE;

    @Parameter(value = GITHUB_IMPORT_BASE_URL, validators = StringNotEmptyValidator.class)
    private String baseUrl = "https://raw.githubusercontent.com";

    @Parameter(value = GITHUB_IMPORT_USERNAME, validators = StringNotEmptyValidator.class)
    private String username = "SigmaHQ";

    /**
     * Defaults to 15 minutes. PositiveDurationValidator refuses a zero or negative duration.
     */
    @Parameter(value = STATUS_SYNC_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration statusSyncInterval = Duration.minutes(15);

    @Parameter(value = GITHUB_IMPORT_REPO, validators = StringNotEmptyValidator.class)
    private String repo = "sigma";

    @Parameter(value = GITHUB_IMPORT_USER_AGENT, validators = StringNotEmptyValidator.class)
    private String userAgent = "graylog-enterprise; sigma-rule-import";

    /**
     * This interval and the import execution interval below both default to 5 minutes, and both
     * must be positive.
     */
    @Parameter(value = GITHUB_IMPORT_SEARCH_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration searchInterval = Duration.minutes(5);

    @Parameter(value = GITHUB_IMPORT_EXECUTION_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration importExecutionInterval = Duration.minutes(5);

}
