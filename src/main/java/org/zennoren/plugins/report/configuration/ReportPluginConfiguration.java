/*
 * Holds the report plugin's settings, bound from configuration keys prefixed "report_" and checked
 * by their validators, plus injected HTTP settings and a development flag. Together these supply a
 * render address when none is configured.
 */
package org.zennoren.plugins.report.configuration;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.validators.InetPortValidator;
import com.github.joschi.jadconfig.validators.PositiveIntegerValidator;
import com.github.joschi.jadconfig.validators.StringNotEmptyValidator;
import com.github.joschi.jadconfig.validators.URIAbsoluteValidator;

import java.net.URI;

import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.configuration.HttpConfiguration;
import org.graylog2.plugin.PluginConfigBean;

public class ReportPluginConfiguration implements PluginConfigBean {

    public static final String CACHE_DIR_NAME = "reports";
    private static final String PREFIX = "report_";

    @Inject
    private HttpConfiguration httpConfiguration;
    @Inject
    @Named("isDevelopmentServer")
    private Boolean isDevelopmentServer;

    /**
     * Optional, and must be an absolute URI when set; a null value makes getRenderUri fall back.
     */
    @Parameter(value = PREFIX + "render_uri", validator = URIAbsoluteValidator.class)
    private URI renderUri;

    /**
     * Has no default, so getRenderEnginePort returns null when the key is absent.
     */
    @Parameter(value = PREFIX + "render_engine_port", validator = InetPortValidator.class)
    private Integer renderEnginePort;
    @Parameter(value = PREFIX + "user", validator = StringNotEmptyValidator.class)
    private String user = "graylog-report";
    @Parameter(value = PREFIX + "disable_sandbox")
    private boolean disableSandbox = false;
    /**
     * The timeout is in seconds, must be positive, and defaults to 180.
     */
    @Parameter(value = PREFIX + "generation_timeout_seconds", validator = PositiveIntegerValidator.class)
    private int generationTimeout = 180;
    @Parameter(PREFIX + "accept_insecure_certs")
    private boolean acceptInsecureCerts = false;

    public URI getRenderUri() {
        // Without render_uri, a development server renders against localhost port 8080, and any
        // other server against its HTTP publish URI.
        if (renderUri == null) {
            return this.isDevelopmentServer
                    ? URI.create("http://localhost:8080/")
                    : this.httpConfiguration.getHttpPublishUri();
        }
        return renderUri;
    }

    public Integer getRenderEnginePort() {
        return renderEnginePort;
    }

    public String getUser() {
        return user;
    }

    public boolean getDisableSandbox() {
        return disableSandbox;
    }

    public int getGenerationTimeout() {
        return generationTimeout;
    }

    public boolean acceptInsecureCerts() {
        return acceptInsecureCerts;
    }
}
