/*
 * Starts a StandInHost, checks that every config bean of every SecurityPlugin module is bound in
 * the host's injector, and then checks that the HTTP API answers a search request with status 200.
 */
package org.zennoren.plugins.securityapp;

import com.google.inject.Key;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;
import org.junit.jupiter.api.Test;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;

class SecurityPluginTest {
    @Test
    void hostInstallsEveryModuleOfThePluginAndServesTheApi() throws Exception {
        // Try-with-resources closes the host even when an assertion fails.
        try (StandInHost host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0"))) {
            for (PluginModule module : new SecurityPlugin().modules()) {
                for (PluginConfigBean bean : module.getConfigBeans()) {
                    assertThat(host.injector().getExistingBinding(Key.get(bean.getClass()))).isNotNull();
                }
            }
            // apiUri() is joined directly with "search", so it is expected to end with a slash.
            final HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create(host.apiUri() + "search?query=*")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertThat(response.statusCode()).isEqualTo(200);
        }
    }
}
