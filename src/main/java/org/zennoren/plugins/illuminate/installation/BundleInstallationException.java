/*
 * Unchecked exception for bundle installation failures, created only through static factories
 * because both constructors are private. Each factory fixes the message text and formats in the
 * given version, pack id, index prefix or detail string. The factories that take an exception keep
 * it as the cause.
 */
package org.zennoren.plugins.illuminate.installation;

import org.graylog2.shared.utilities.ExceptionUtils;

import static org.graylog2.shared.utilities.StringUtils.f;

public class BundleInstallationException extends RuntimeException {
    private BundleInstallationException(String message, Throwable e) {
        super(message, e);
    }

    private BundleInstallationException(String message) {
        super(message);
    }

    /**
     * Fixed generic message, so the detail is only reachable through the wrapped cause.
     */
    public static BundleInstallationException installationFailed(Exception e) {
        return new BundleInstallationException("Failed to install bundle.", e);
    }

    public static BundleInstallationException alreadyRunning() {
        return new BundleInstallationException("There is already a running activation, it has to finish first!");
    }

    public static BundleInstallationException noActiveBundleFound() {
        return new BundleInstallationException("No active bundle has been found in the system!");
    }

    public static BundleInstallationException bundleNotFound(String version) {
        return new BundleInstallationException(f("No bundle with version '%s' has been found in the system!", version));
    }

    public static BundleInstallationException packNotFound(String packId) {
        return new BundleInstallationException(f("No pack with id '%s' has been found in the bundle record!", packId));
    }

    /**
     * The arguments are passed in reverse of the parameter order so that the prefix appears first
     * in the message.
     */
    public static BundleInstallationException indexWthIndexPrefixNotFound(String version, String indexPrefix) {
        return new BundleInstallationException(f("No index with index prefix '%s' has been found within bundle version '%s'!", indexPrefix, version));
    }

    public static BundleInstallationException cannotParseElasticSearchJson(Throwable cause) {
        return new BundleInstallationException("Not able to read file content into JSON!", cause);
    }

    public static BundleInstallationException cannotInstallSpotlightPack(Throwable cause) {
        return new BundleInstallationException("Unable to install spotlight pack", cause);
    }

    /**
     * Takes only a message string, so no cause is attached. The same holds for
     * errorRemappingProcessingPack.
     */
    public static BundleInstallationException cannotInstallLookupTable(String msg) {
        return new BundleInstallationException(f("Unable to install Illuminate lookup table in core Mongo collection: %s", msg));
    }

    public static BundleInstallationException errorRemappingProcessingPack(String msg) {
        return new BundleInstallationException(f("Error remapping lookup entity DB objects: %s", msg));
    }

    /**
     * The message is built from the message of the root cause found by
     * ExceptionUtils.getRootCause, while the whole chain stays attached through the original
     * cause.
     */
    public static BundleInstallationException unhandled(Exception cause) {
        return new BundleInstallationException(f("Encountered an unhandled exception during installation: %s", ExceptionUtils.getRootCause(cause).getMessage()), cause);
    }
}
