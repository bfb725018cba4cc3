package org.zennoren.plugins.securityapp.anomaly.model;

/**
 * The filter query of a detector; the detectors made here set none.
 */
public class OpenSearchQuery {
}
