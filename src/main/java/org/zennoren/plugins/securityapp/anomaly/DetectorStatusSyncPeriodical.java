/*
 * Runs the detector status sync on a fixed period taken from configuration, waiting one full
 * period after startup before the first run.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.github.joschi.jadconfig.util.Duration;

import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.plugin.periodical.Periodical;

/**
 * Syncs the detector statuses every anomaly_detection_status_sync_interval.
 */
public class DetectorStatusSyncPeriodical extends Periodical {
    private final DetectorStatusSyncService syncService;
    private final int periodSeconds;

    @Inject
    public DetectorStatusSyncPeriodical(DetectorStatusSyncService syncService,
                                        @Named(AnomalyDetectionConfiguration.STATUS_SYNC_INTERVAL) Duration interval) {
        this.syncService = syncService;
        // The interval is cut to whole seconds for the scheduler, so one minute gives 60 for both
        // the initial delay and the period.
        this.periodSeconds = (int) interval.toSeconds();
    }

    @Override
    public boolean runsForever() {
        return false;
    }

    @Override
    public int getInitialDelaySeconds() {
        return periodSeconds;
    }

    @Override
    public int getPeriodSeconds() {
        return periodSeconds;
    }

    @Override
    public void doRun() {
        // Each run hands all work to the service, which keeps overlapping syncs from interleaving.
        syncService.syncStatuses();
    }
}
