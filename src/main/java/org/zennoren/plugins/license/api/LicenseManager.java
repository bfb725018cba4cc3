/*
 * Contract the plugin uses to ask whether a subject is licensed, to read statuses and to load,
 * parse, list and remove licenses. LicenseModule binds it to DefaultLicenseManager.
 */
package org.zennoren.plugins.license.api;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public interface LicenseManager {
    boolean hasValidLicense(URI subject);

    Optional<LicenseStatus> getLicenseStatus(URI subject);

    void checkStatus();

    Optional<License> getLicense(String id);

    Collection<License> getLicenses();

    License loadLicense(String token);

    License parseLicense(String token);

    void removeLicense(String id);

    List<LicenseStatus> getLicenseStatuses();

    Optional<LicenseStatus> findReportLicenseStatus();
}
