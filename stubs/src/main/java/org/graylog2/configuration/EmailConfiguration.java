// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.configuration;

import com.google.inject.Inject;

import javax.inject.Named;
import javax.inject.Singleton;

/** The host's SMTP settings; port 0 asks the runner's mail server for a free port, which it then sets here. */
@Singleton
public class EmailConfiguration {
    @Inject(optional = true)
    @Named("transport_email_hostname")
    private String hostname = "127.0.0.1";
    @Inject(optional = true)
    @Named("transport_email_port")
    private volatile int port = 0;
    @Inject(optional = true)
    @Named("transport_email_from_email")
    private String fromEmail = "reports@localhost";

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFromEmail() {
        return fromEmail;
    }
}
