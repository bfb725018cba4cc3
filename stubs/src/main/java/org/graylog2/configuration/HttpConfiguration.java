// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.configuration;

import java.net.URI;

import javax.inject.Singleton;

/** Where the host's web interface and REST API are reached; the runner sets it once it listens. */
@Singleton
public class HttpConfiguration {
    private volatile URI httpPublishUri;

    public URI getHttpPublishUri() {
        return httpPublishUri;
    }

    public void setHttpPublishUri(URI httpPublishUri) {
        this.httpPublishUri = httpPublishUri;
    }
}
