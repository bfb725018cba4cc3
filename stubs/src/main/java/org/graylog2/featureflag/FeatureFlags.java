// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.featureflag;

import java.util.Map;

/** The host's feature flags, each turned on by the setting feature_flag.<name> = on. */
public class FeatureFlags {
    private final Map<String, String> settings;

    public FeatureFlags(Map<String, String> settings) {
        this.settings = settings;
    }

    public boolean isOn(String feature) {
        return "on".equalsIgnoreCase(settings.get("feature_flag." + feature));
    }
}
