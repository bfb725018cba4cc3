/*
 * Checks whether the license manager holds a valid license for one configured subject. When it
 * does not, it logs the configured message and publishes an urgent system notification.
 * checkLicenseStatus can be called directly, and scheduleLicenseCheck also runs it every six hours
 * on the given scheduler through PeriodicLicenseChecker, which invokes an optional callback on
 * failure. shutdownLicenseCheckScheduler stops the periodic task and does nothing if none was
 * scheduled.
 */
package org.zennoren.plugins.license;

import java.net.URI;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.validation.constraints.NotNull;

import org.zennoren.plugins.license.api.LicenseManager;
import org.graylog2.notifications.Notification;
import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.system.NodeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseLicenseChecker {

    private static final Logger LOG = LoggerFactory.getLogger(EnterpriseLicenseChecker.class);

    public static final int LICENSE_CHECK_PERIOD = 6;
    public static final TimeUnit LICENSE_CHECK_UNIT = TimeUnit.HOURS;

    public static final String SYSTEM_NOTIFICATION_TITLE = "Graylog Enterprise license issue";

    private final ScheduledExecutorService scheduler;

    /**
     * Holds the task from the latest scheduleLicenseCheck call; it stays null until then.
     */
    private ScheduledFuture<?> licenseCheckFuture;

    private final LicenseManager licenseManager;
    private final NodeId nodeId;
    private final NotificationService notificationService;
    private final String licenseCheckFailedMessage;
    private final String licenseSubject;


    public EnterpriseLicenseChecker(@Named("daemonScheduler") ScheduledExecutorService scheduler,
                                    NodeId nodeId,
                                    LicenseManager licenseManager,
                                    NotificationService notificationService,
                                    @NotNull String licenseCheckFailedMessage,
                                    @NotNull String licenseSubject) {

        this.scheduler = scheduler;
        this.nodeId = nodeId;
        this.licenseManager = licenseManager;
        this.notificationService = notificationService;
        this.licenseCheckFailedMessage = licenseCheckFailedMessage;
        this.licenseSubject = licenseSubject;
    }

    public boolean checkLicenseStatus() {
        LOG.debug("Checking status of Enterprise license.");
        boolean licenseIsValid = licenseIsValid();
        if (!licenseIsValid) {
            LOG.error(licenseCheckFailedMessage);
            // Carries this node's id, so the notification is attributed to the node that ran the
            // failed check.
            Notification notification = notificationService.buildNow()
                    .addNode(nodeId.toString())
                    .addType(Notification.Type.GENERIC)
                    .addSeverity(Notification.Severity.URGENT)
                    .addDetail("title", SYSTEM_NOTIFICATION_TITLE)
                    .addDetail("description", licenseCheckFailedMessage);

            notificationService.publishIfFirst(notification);
        }
        return licenseIsValid;
    }

    public void scheduleLicenseCheck(InvalidLicenseCallback invalidLicenseCallback) {
        // The initial delay equals the period, so the first periodic check happens six hours after
        // scheduling; callers wanting an immediate result call checkLicenseStatus themselves. If a
        // run throws, the executor suppresses all later runs of this task.
        licenseCheckFuture = scheduler.scheduleAtFixedRate(
                new PeriodicLicenseChecker(invalidLicenseCallback),
                LICENSE_CHECK_PERIOD,
                LICENSE_CHECK_PERIOD,
                LICENSE_CHECK_UNIT);
    }

    public void shutdownLicenseCheckScheduler() {
        if (licenseCheckFuture != null) {
            // cancel(false) lets a check already in progress finish instead of interrupting it.
            licenseCheckFuture.cancel(false);
        }
    }

    /**
     * A non-static inner class: it calls the enclosing instance's checkLicenseStatus, so logging
     * and the notification happen before the callback runs.
     */
    public class PeriodicLicenseChecker implements Runnable {

        private final InvalidLicenseCallback invalidLicenseCallback;

        public PeriodicLicenseChecker(final InvalidLicenseCallback invalidLicenseCallback) {
            this.invalidLicenseCallback = invalidLicenseCallback;
        }

        @Override
        public void run() {
            LOG.debug("Checking license status.");

            // A null callback is allowed; the failure is then reported only through the
            // notification and the log.
            if (!checkLicenseStatus()) {
                // The license is invalid
                if (invalidLicenseCallback != null) {
                    invalidLicenseCallback.executeAction();
                } else {
                    LOG.debug("A callback was not specified.");
                }
            } else {
                LOG.debug("A valid Enterprise license found.");
            }
        }
    }

    public interface InvalidLicenseCallback {
        void executeAction();
    }

    private boolean licenseIsValid() {
        LOG.debug("Checking scheduled license status.");
        // URI.create throws IllegalArgumentException for a malformed subject string; the manager
        // also accepts a status stored under the parent path or the trailing-slash variant.
        return licenseManager.hasValidLicense(URI.create(licenseSubject));
    }

}
