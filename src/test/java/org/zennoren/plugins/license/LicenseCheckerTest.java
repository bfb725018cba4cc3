/*
 * Checks LicenseChecker.checkLicenseStatus on in-memory licenses whose issue and expiration dates
 * are set relative to the current instant. One license has already expired and one is not yet
 * issued, covering the valid, expired, upcoming and trial flags and the expired-since duration.
 */
package org.zennoren.plugins.license;

import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseStatus;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

class LicenseCheckerTest {
    /**
     * The record's component accessors are what implement the License interface.
     */
    record CheckedLicense(String id, String subject, Instant issueDate, Instant expirationDate, boolean trial) implements License {
    }

    private final LicenseChecker checker = new LicenseChecker();

    @Test
    void expiredLicenseIsInvalidAndTellsSinceWhen() {
        final Instant now = Instant.now();
        final LicenseStatus status = checker.checkLicenseStatus(new CheckedLicense("1", "/license/security",
                now.minus(Duration.ofDays(30)), now.minus(Duration.ofDays(2)), false));

        assertThat(status.valid()).isFalse();
        assertThat(status.expired()).isTrue();
        assertThat(status.expirationUpcoming()).isFalse();
        // Expired two days ago gives expiredSince near 48 hours; the one-hour tolerance absorbs
        // the time between now and the check.
        assertThat(status.expiredSince().toHours()).isCloseTo(48, within(1L));
    }

    @Test
    void licenseNotIssuedYetIsInvalidThoughNotExpired() {
        final Instant now = Instant.now();
        // Issued tomorrow and expiring in ten days: not valid yet, not expired, the expiration
        // counts as upcoming, and expiredSince stays zero.
        final LicenseStatus status = checker.checkLicenseStatus(new CheckedLicense("2", "/license/security",
                now.plus(Duration.ofDays(1)), now.plus(Duration.ofDays(10)), true));

        assertThat(status.valid()).isFalse();
        assertThat(status.expired()).isFalse();
        assertThat(status.expirationUpcoming()).isTrue();
        assertThat(status.trial()).isTrue();
        assertThat(status.expiredSince()).isZero();
    }
}
