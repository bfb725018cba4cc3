package org.zennoren.plugins.license.api;

import java.time.Instant;

/**
 * A license as read from a verified token.
 */
public interface License {
    String id();

    String subject();

    Instant issueDate();

    Instant expirationDate();

    boolean trial();
}
