package org.zennoren.plugins.license;

import javax.inject.Inject;

import org.graylog2.plugin.periodical.Periodical;
import org.zennoren.plugins.license.api.LicenseManager;

/**
 * Refreshes the cached license statuses, so that validity follows the current time and the stored
 * licenses.
 */
public class LicenseStatusPeriodical extends Periodical {
    private final LicenseManager licenseManager;

    @Inject
    public LicenseStatusPeriodical(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Override
    public boolean runsForever() {
        return false;
    }

    @Override
    public int getInitialDelaySeconds() {
        return 60;
    }

    @Override
    public int getPeriodSeconds() {
        return 60;
    }

    @Override
    public void doRun() {
        licenseManager.checkStatus();
    }
}
