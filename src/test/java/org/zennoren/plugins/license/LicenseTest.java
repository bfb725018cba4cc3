/*
 * Runs against one host shared by all tests in the class, started in @BeforeAll and closed in
 * @AfterAll, so whatever one test writes to MongoDB is still there for the next. It checks that
 * the license manager refuses any token, whether loaded directly or found in the licenses
 * collection. It also checks that every license gauge reports zero and that the periodic
 * enterprise check raises its notification only once. Finally, a licensed REST endpoint is shown
 * to answer 402 over HTTP.
 */
package org.zennoren.plugins.license;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Injector;
import com.mongodb.client.MongoDatabase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.api.LicenseManager;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class LicenseTest {
    private static StandInHost host;
    private static Injector injector;
    private static MongoDatabase mongo;

    @BeforeAll
    static void start() {
        host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0"));
        injector = host.injector();
        mongo = injector.getInstance(MongoConnection.class).getMongoDatabase();
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    @Test
    void everyTokenIsRefusedAndNoLicenseIsValid() {
        final LicenseManager licenseManager = injector.getInstance(LicenseManager.class);
        // Loading fails before any store write, with a message that names the missing signing key.
        assertThatThrownBy(() -> licenseManager.loadLicense("any.token"))
                .isInstanceOf(IllegalArgumentException.class)
                .hasMessageContaining("no license signing key ships");

        // A token written straight into the store is verified on reading and refused as well.
        mongo.getCollection("licenses").insertOne(new Document("_id", "forged").append("token", "any.token"));
        // checkStatus rereads the stored token, verifies it and drops it, so no license is held
        // afterwards.
        licenseManager.checkStatus();
        assertThat(licenseManager.getLicenses()).isEmpty();
        // Subjects go from the most specific to the root, and none of them has a valid license.
        for (String subject : new String[]{"/license/security", "/license/enterprise", "/license", "/"}) {
            assertThat(licenseManager.hasValidLicense(URI.create(subject))).as(subject).isFalse();
        }
        // Five gauges have ".license." in their names, and each reports 0L.
        assertThat(injector.getInstance(MetricRegistry.class).getGauges((name, metric) -> name.contains(".license.")))
                .hasSize(5)
                .allSatisfy((name, gauge) -> assertThat(gauge.getValue()).as(name).isEqualTo(0L));
    }

    @Test
    void enterpriseLicenseCheckRaisesItsNotificationOnce() {
        final EnterpriseLicenseChecker checker = injector.getInstance(EnterpriseLicenseChecker.class);
        final AtomicInteger callbacks = new AtomicInteger();
        // PeriodicLicenseChecker is an inner class, so it is built on the checker instance with
        // checker.new; its callback counts the runs.
        final Runnable periodicCheck = checker.new PeriodicLicenseChecker(callbacks::incrementAndGet);
        periodicCheck.run();
        periodicCheck.run();

        // The callback fires on every run, but the notification collection holds one URGENT entry,
        // so a second run does not add another.
        assertThat(callbacks).hasValue(2);
        assertThat(mongo.getCollection("notifications").find())
                .singleElement()
                .satisfies(notification -> {
                    assertThat(notification.getString("severity")).isEqualTo("URGENT");
                    assertThat(notification.get("details", Document.class).getString("title"))
                            .isEqualTo(EnterpriseLicenseChecker.SYSTEM_NOTIFICATION_TITLE);
                });
    }

    @Test
    void gateRefusesCallsWithoutValidLicense() throws Exception {
        final HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(host.apiUri() + "indicator_template")).build(),
                HttpResponse.BodyHandlers.ofString());
        // The license gate answers 402 with a message naming the refused action and the missing
        // license.
        assertThat(response.statusCode()).isEqualTo(402);
        assertThat(response.body()).contains("Could not retrieve Indicator Templates. A valid Security license was not found.");
    }
}
