package org.zennoren.plugins.license.api;

import java.time.Duration;
import java.util.List;

/**
 * The state of one license at the time it was checked. expiresIn is negative once the license has
 * expired.
 */
public record LicenseStatus(License license,
                            boolean valid,
                            boolean violated,
                            List<String> trafficLimitViolations,
                            boolean expired,
                            Duration expiredSince,
                            boolean expirationUpcoming,
                            Duration expiresIn,
                            boolean trial) {
}
