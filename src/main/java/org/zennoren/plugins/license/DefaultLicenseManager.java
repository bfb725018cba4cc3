/*
 * Keeps an immutable map from license subject to computed status in an atomic reference, filled in
 * the constructor and replaced wholesale by checkStatus(). Validity and status lookups for a
 * subject URI read that snapshot, trying the subject and its parent path with and without a
 * trailing slash. Five gauges registered at construction read the same snapshot whenever metrics
 * are polled. Storage, parsing and removal calls go straight to the LicenseService without
 * refreshing the snapshot, so their effect shows in lookups only after checkStatus() runs.
 */
package org.zennoren.plugins.license;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.net.URI;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseService;
import org.zennoren.plugins.license.api.LicenseStatus;
import org.graylog2.shared.metrics.MetricUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates loading and checking of licenses.
 */
@Singleton
public class DefaultLicenseManager implements LicenseManager {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultLicenseManager.class);

    /**
     * Keys are subject strings as returned by the LicenseChecker; lookups match them by exact
     * string equality, hence the slash variants built in validSubjects.
     */
    private final AtomicReference<ImmutableMap<String, LicenseStatus>> statusRef;
    private final LicenseChecker licenseChecker;
    private final LicenseService licenseService;

    @Inject
    public DefaultLicenseManager(LicenseChecker licenseChecker, MetricRegistry metricRegistry, LicenseService licenseService) {
        this.licenseChecker = licenseChecker;
        this.licenseService = licenseService;

        // Needs licenseChecker assigned first, and runs before the gauges are registered so that a
        // gauge read never finds a null snapshot.
        this.statusRef = new AtomicReference<>(checkStatus(licenseService.getLicensesBySubject()));

        MetricUtils.safelyRegister(metricRegistry, "org.zennoren.enterprise.license.status.violated", getViolatedStatus());
        MetricUtils.safelyRegister(metricRegistry, "org.zennoren.enterprise.license.traffic.violation-upcoming", getViolationUpcomingStatus());
        MetricUtils.safelyRegister(metricRegistry, "org.zennoren.enterprise.license.status.expired", getExpiredStatus());
        MetricUtils.safelyRegister(metricRegistry, "org.zennoren.enterprise.license.status.expiration-upcoming", getExpirationUpcomingStatus());
        MetricUtils.safelyRegister(metricRegistry, "org.zennoren.enterprise.license.status.trial", getTrialStatus());
    }

    /**
     * Reports 1 when any subject in the current snapshot is violated, otherwise 0, including for
     * an empty map.
     */
    private Gauge<Long> getViolatedStatus() {
        return new Gauge<Long>() {
            @Override
            public Long getValue() {
                return statusRef.get().values().stream()
                        .anyMatch(LicenseStatus::violated) ? 1L : 0L;
            }
        };
    }

    private Gauge<Long> getViolationUpcomingStatus() {
        return new Gauge<Long>() {
            @Override
            public Long getValue() {
                // Reports 1 as soon as any status lists at least one traffic limit violation.
                return statusRef.get().values().stream()
                        .anyMatch(ls -> !ls.trafficLimitViolations().isEmpty()) ? 1L: 0L;
            }
        };
    }

    private Gauge<Long> getExpiredStatus() {
        return new Gauge<Long>() {
            @Override
            public Long getValue() {
                // The comparator orders expired statuses by expiresIn descending, so the one with
                // the largest expiresIn is chosen and its expiredSince is reported in seconds; 0
                // when none is expired.
                final Optional<LicenseStatus> status = statusRef.get().values().stream()
                        .filter(LicenseStatus::expired)
                        .sorted((s1, s2) -> s2.expiresIn().compareTo(s1.expiresIn()))
                        .findFirst();
                return status.map(s -> s.expiredSince().getSeconds()).orElse(0L);
            }
        };
    }

    private Gauge<Long> getExpirationUpcomingStatus() {
        return new Gauge<Long>() {
            @Override
            public Long getValue() {
                // Same descending order as the expired gauge, so the upcoming expiration with the
                // largest expiresIn is reported in seconds; 0 means none is upcoming.
                final Optional<LicenseStatus> status = statusRef.get().values().stream()
                        .filter(LicenseStatus::expirationUpcoming)
                        .sorted((s1, s2) -> s2.expiresIn().compareTo(s1.expiresIn()))
                        .findFirst();
                return status.map(s -> s.expiresIn().getSeconds()).orElse(0L);
            }
        };
    }

    private Gauge<Long> getTrialStatus() {
        return new Gauge<Long>() {
            @Override
            public Long getValue() {
                // Ascending order here, so the trial that expires soonest decides the value.
                final Optional<LicenseStatus> trial = statusRef.get().values().stream()
                        .filter(LicenseStatus::trial)
                        .sorted(Comparator.comparing(LicenseStatus::expiresIn))
                        .findFirst();
                return trial.map(status -> status.expiresIn().getSeconds()).orElse(0L);

            }
        };
    }

    /**
     * Subjects absent from the snapshot are skipped, so an unknown subject yields false rather
     * than an error; one valid candidate is enough.
     */
    @Override
    public boolean hasValidLicense(URI subject) {
        final ImmutableMap<String, LicenseStatus> statuses = statusRef.get();

        return validSubjects(subject).stream()
                .filter(statuses::containsKey)
                .map(statuses::get)
                .anyMatch(LicenseStatus::valid);
    }

    @Override
    public Optional<LicenseStatus> getLicenseStatus(URI subject) {
        final ImmutableMap<String, LicenseStatus> statuses = statusRef.get();

        // Sorts by issue date, newest first, so when the subject and its parent both have
        // statuses, the most recently issued license wins regardless of validity.
        return validSubjects(subject).stream()
                .filter(statuses::containsKey)
                .map(statuses::get)
                .sorted((l1, l2) -> l2.license().issueDate().compareTo(l1.license().issueDate()))
                .findFirst();
    }

    @Override
    public void checkStatus() {
        // Replaces the whole map in one set, so a concurrent gauge or lookup sees either the old
        // or the new snapshot, never a mix.
        statusRef.set(checkStatus(licenseService.getLicensesBySubject()));
        LOG.debug("New license status: {}", statusRef.get());
    }

    ImmutableMap<String, LicenseStatus> checkStatus(ImmutableMultimap<String, License> licensesBySubject) {
        return licenseChecker.checkStatus(licensesBySubject);
    }

    /**
     * For "/license/enterprise", resolve(".") gives "/license/", so the result is
     * ["/license/enterprise", "/license/enterprise/", "/license", "/license/"]. A subject already
     * ending in "/" resolves to itself and yields duplicate entries, which both callers tolerate.
     */
    private List<String> validSubjects(URI subject) {
        return ImmutableList.of(subject, subject.resolve("."))
                .stream()
                .map(s -> {
                    final String string = s.toString();
                    final ImmutableList.Builder<String> builder = ImmutableList.builder();
                    if (string.endsWith("/")) {
                        // lastIndexOf finds the trailing slash itself, so exactly that one
                        // character is stripped; "/" becomes the empty string.
                        builder.add(string.substring(0, string.lastIndexOf("/")));
                        builder.add(string);
                    } else {
                        builder.add(string);
                        builder.add(string + "/");
                    }
                    return builder.build();
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public Optional<License> getLicense(String id) {
        return licenseService.getLicense(id);
    }

    @Override
    public Collection<License> getLicenses() {
        return licenseService.getLicenses();
    }

    @Override
    public License loadLicense(String token) {
        return licenseService.loadLicense(token);
    }

    @Override
    public License parseLicense(String token) {
        return licenseService.parseLicense(token);
    }

    @Override
    public void removeLicense(String id) {
        licenseService.removeLicense(id);
    }

    @Override
    public List<LicenseStatus> getLicenseStatuses() {
        // Computes each status fresh from the stored licenses, bypassing the cached snapshot, so
        // it can disagree with hasValidLicense until checkStatus() runs.
        return licenseService.getLicenses().stream()
                .map(licenseChecker::checkLicenseStatus)
                .collect(Collectors.toList());
    }

    @Override
    public Optional<LicenseStatus> findReportLicenseStatus() {
        // Goes through the same candidate expansion, so a status stored under
        // "/license/enterprise/" or "/license" is also found.
        return getLicenseStatus(URI.create("/license/enterprise"));
    }
}
