/*
 * Contract for license storage, bound to MongoLicenseService in LicenseModule.
 * getLicensesBySubject yields the multimap shape that LicenseChecker.checkStatus takes.
 */
package org.zennoren.plugins.license.api;

import com.google.common.collect.ImmutableMultimap;

import java.util.Collection;
import java.util.Optional;

/**
 * Verifies license tokens and keeps the loaded ones.
 */
public interface LicenseService {
    ImmutableMultimap<String, License> getLicensesBySubject();

    Optional<License> getLicense(String id);

    Collection<License> getLicenses();

    License loadLicense(String token);

    License parseLicense(String token);

    void removeLicense(String id);
}
