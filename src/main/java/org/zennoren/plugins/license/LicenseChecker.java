package org.zennoren.plugins.license;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseStatus;

/**
 * Works out the status of licenses against the current time.
 */
public class LicenseChecker {
    static final Duration EXPIRATION_WARNING_PERIOD = Duration.ofDays(30);

    /**
     * One status per subject: a valid license wins over an invalid one, then the one that expires
     * last.
     */
    public ImmutableMap<String, LicenseStatus> checkStatus(ImmutableMultimap<String, License> licensesBySubject) {
        final ImmutableMap.Builder<String, LicenseStatus> statuses = ImmutableMap.builder();
        licensesBySubject.asMap().forEach((subject, licenses) -> statuses.put(subject, licenses.stream()
                .map(this::checkLicenseStatus)
                .max(Comparator.comparing(LicenseStatus::valid).thenComparing(LicenseStatus::expiresIn))
                .orElseThrow()));
        return statuses.build();
    }

    /**
     * The plugin records no traffic volume, so no traffic limit is ever reported as violated.
     */
    public LicenseStatus checkLicenseStatus(License license) {
        final Instant now = Instant.now();
        final Duration expiresIn = Duration.between(now, license.expirationDate());
        final boolean expired = expiresIn.isNegative();
        final List<String> trafficLimitViolations = Collections.emptyList();
        return new LicenseStatus(license,
                !expired && !now.isBefore(license.issueDate()),
                false,
                trafficLimitViolations,
                expired,
                expired ? expiresIn.negated() : Duration.ZERO,
                !expired && expiresIn.compareTo(EXPIRATION_WARNING_PERIOD) < 0,
                expiresIn,
                license.trial());
    }
}
