/*
 * Guice provider that builds an EnterpriseLicenseChecker for the "/license/enterprise" subject
 * from the daemon scheduler, node id, license manager and notification service, and starts its
 * check before handing it out. LicenseModule binds the checker as an eager singleton, so this runs
 * once when the injector is created.
 */
package org.zennoren.plugins.license;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.system.NodeId;
import org.zennoren.plugins.license.api.LicenseManager;

/**
 * Creates the checker of the enterprise license and schedules its periodic check.
 */
public class EnterpriseLicenseCheckerProvider implements Provider<EnterpriseLicenseChecker> {
    /**
     * Package-visible so that other classes in this package can refer to the same subject string.
     */
    static final String ENTERPRISE_LICENSE_SUBJECT = "/license/enterprise";

    private final ScheduledExecutorService scheduler;
    private final NodeId nodeId;
    private final LicenseManager licenseManager;
    private final NotificationService notificationService;

    @Inject
    public EnterpriseLicenseCheckerProvider(@Named("daemonScheduler") ScheduledExecutorService scheduler,
                                            NodeId nodeId,
                                            LicenseManager licenseManager,
                                            NotificationService notificationService) {
        this.scheduler = scheduler;
        this.nodeId = nodeId;
        this.licenseManager = licenseManager;
        this.notificationService = notificationService;
    }

    @Override
    public EnterpriseLicenseChecker get() {
        final EnterpriseLicenseChecker checker = new EnterpriseLicenseChecker(scheduler, nodeId, licenseManager,
                notificationService, "No valid Enterprise license was found.", ENTERPRISE_LICENSE_SUBJECT);
        // Starts the periodic check before the checker is returned, so no caller has to start it.
        checker.scheduleLicenseCheck(null);
        return checker;
    }
}
