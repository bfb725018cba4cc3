/*
 * Tests the security app's anomaly detection inside one StandInHost, configured with a reserved
 * local OpenSearch address and with the customization feature flag switched on. Most checks call
 * DetectorResource directly. Detector definitions are created and changed, and starting or
 * stopping a detector creates or deletes it on the OpenSearch side. Results posted to that address
 * are searched and turned into messages, and configurations travel through content packs. A last
 * test checks the security views set up at start-up, and the helpers build definitions and
 * requests and send raw HTTP.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.inject.Injector;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.ServerErrorException;

import org.graylog2.contentpacks.EntityDescriptorIds;
import org.graylog2.contentpacks.model.ModelId;
import org.graylog2.contentpacks.model.constraints.Constraint;
import org.graylog2.contentpacks.model.entities.EntityV1;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfigService;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition;
import org.zennoren.plugins.securityapp.anomaly.config.FeatureField;
import org.zennoren.plugins.securityapp.anomaly.contentpack.AdContentPackFacade;
import org.zennoren.plugins.securityapp.anomaly.rest.DetectorConfigResponse;
import org.zennoren.plugins.securityapp.anomaly.rest.DetectorConfigUpdateRequest;
import org.zennoren.plugins.securityapp.anomaly.rest.DetectorResource;
import org.zennoren.plugins.securityapp.anomaly.retrieval.AnomalyRetrievalPeriodical;
import org.zennoren.plugins.securityapp.dashboards.SecurityViewResolver;
import org.zennoren.plugins.securityapp.dashboards.V20220222140000_InitializeSecurityViews;
import org.zennoren.plugins.views.search.db.SearchDbService;
import org.zennoren.plugins.views.search.views.ViewService;
import standin.SearchStore;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class AnomalyDetectionTest {
    /**
     * Epoch milliseconds; results are placed at whole-minute offsets (60_000 ms) after it.
     */
    private static final long JAN_1_2026 = 1767225600000L;
    private static StandInHost host;
    private static Injector injector;
    private static DetectorResource resource;
    private static OpenSearchClient client;
    private static String openSearchUrl;

    @BeforeAll
    static void start() throws Exception {
        // A free port is taken from a socket bound to port 0 and then closed, so the host can be
        // given a concrete OpenSearch URL before it starts.
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        openSearchUrl = "http://127.0.0.1:" + port;
        // The OpenSearch URL points the host at the reserved port; postResult writes results to
        // the same address.
        host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0",
                "anomaly_detection_opensearch_url", openSearchUrl,
                "feature_flag.anomaly_detection_customization", "on"));
        injector = host.injector();
        resource = injector.getInstance(DetectorResource.class);
        client = injector.getInstance(OpenSearchClient.class);
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    @Test
    void definitionsAreCreatedListedUpdatedAndDeletedBehindTheLicenseGate() throws Exception {
        // Over HTTP the config listing answers 402, while the direct resource calls below still
        // work.
        assertThat(send("GET", host.apiUri() + "ad/detectors/config", "").statusCode()).isEqualTo(402);

        resource.createDetectorDefinition(definition("logins", 8));
        // A shingle size of 0 is refused with a message naming Shingle Size.
        assertThatThrownBy(() -> resource.createDetectorDefinition(definition("bad", 0)))
                .isInstanceOf(BadRequestException.class).hasMessageContaining("Shingle Size");
        // Names must be unique, so a second "logins" definition is refused.
        assertThatThrownBy(() -> resource.createDetectorDefinition(definition("logins", 8)))
                .isInstanceOf(BadRequestException.class).hasMessageContaining("must be unique");
        final DetectorConfig config = configNamed("logins");
        // A stored definition stays NOT CREATED until it is started.
        assertThat(config.currentStatus()).isEqualTo("NOT CREATED");
        assertThat(resource.getDetectorConfigById(config.id())).isEqualTo(config);

        resource.updateDetector(definition("logins", 4), config.id());
        // Updating swaps in the new definition and keeps every other field of the config.
        assertThat(resource.getDetectorConfigById(config.id())).isEqualTo(config.withDefinition(definition("logins", 4)));
        resource.deleteDetector(config.id());
        assertThatThrownBy(() -> resource.getDetectorConfigById(config.id())).isInstanceOf(NotFoundException.class);
        // Deleting an id that no longer exists is a bad request, not a no-op.
        assertThatThrownBy(() -> resource.deleteDetector(config.id())).isInstanceOf(BadRequestException.class);
    }

    @Test
    void startingCreatesAndRunsTheDetectorUpdatingReplacesItAndStoppingDeletesIt() throws Exception {
        resource.createDetectorDefinition(definition("traffic", 8));
        final String id = configNamed("traffic").id();
        // Enabling creates the detector on the OpenSearch side and stores its id as openSearchId.
        assertThat(resource.updateDetectorStatus(request(id, true)).enabled()).isTrue();
        final String detectorId = configNamed("traffic").openSearchId();
        assertThat(client.detectorExists(detectorId)).isTrue();

        // The sync runs only after just over a second has passed; the RUNNING checks below depend
        // on that delay.
        Thread.sleep(1100);
        // syncStatuses copies the state reported by OpenSearch into the stored config.
        injector.getInstance(DetectorStatusSyncService.class).syncStatuses();
        assertThat(configNamed("traffic").currentStatus()).isEqualTo("RUNNING");
        assertThat(resource.getDetectorProfile(detectorId).state()).isEqualTo("RUNNING");
        // An unknown detector id surfaces as a server error with this exact message.
        assertThatThrownBy(() -> resource.getDetectorProfile("unknown"))
                .isInstanceOf(ServerErrorException.class).hasMessage("Can't find detector with id: unknown");

        // Changing a running detector replaces it: the old OpenSearch detector is removed, a new
        // one is created and the config stays enabled.
        resource.updateDetector(definition("traffic", 2), id);
        final DetectorConfig updated = configNamed("traffic");
        assertThat(updated.enabled()).isTrue();
        assertThat(client.detectorExists(detectorId)).isFalse();
        assertThat(client.detectorExists(updated.openSearchId())).isTrue();

        // Disabling deletes the OpenSearch detector and resets the status to NOT CREATED.
        final DetectorConfigResponse stopped = resource.updateDetectorStatus(request(id, false));
        assertThat(stopped.enabled()).isFalse();
        assertThat(stopped.status()).isEqualTo("NOT CREATED");
        assertThat(client.detectorExists(updated.openSearchId())).isFalse();
    }

    @Test
    void anomaliesAreSearchedAndRetrievedAsMessagesOnce() throws Exception {
        resource.createDetectorDefinition(definition("spikes", 8));
        resource.updateDetectorStatus(request(configNamed("spikes").id(), true));
        final String detectorId = configNamed("spikes").openSearchId();
        // Three results end one, two and three minutes after the constant, and the last has grade
        // 0; a fourth, for another detector, shares the first end time.
        postResult(detectorId, 0.8, JAN_1_2026 + 60_000);
        postResult(detectorId, 0.6, JAN_1_2026 + 120_000);
        postResult(detectorId, 0.0, JAN_1_2026 + 180_000);
        postResult("another", 0.9, JAN_1_2026 + 60_000);

        // Only the non-zero grades of this detector come back; the grade 0 result and the other
        // detector's result are left out.
        assertThat(resource.searchAnomalies(detectorId, "2025-12-31T00:00:00Z", "2026-01-02T00:00:00Z", 0, 500).hits())
                .extracting(hit -> hit.source().fields().get("anomaly_grade")).containsExactly(0.8, 0.6);
        // Starting at 1 with size 1 skips the 0.8 hit and returns just 0.6.
        assertThat(resource.searchAnomalies(detectorId, "2025-12-31T00:00:00Z", "2026-01-02T00:00:00Z", 1, 1).hits())
                .extracting(hit -> hit.source().fields().get("anomaly_grade")).containsExactly(0.6);

        final AnomalyRetrievalPeriodical periodical = injector.getInstance(AnomalyRetrievalPeriodical.class);
        // Running twice still yields two messages, so results already turned into messages are not
        // written again.
        periodical.doRun();
        periodical.doRun();
        final SearchStore.Hits messages = injector.getInstance(SearchStore.class)
                .search("detector_name:spikes", null, null, null, null, 0, 10);
        // Messages list the 0.6 result first; its timestamp below is its data_end_time, two
        // minutes after the constant.
        assertThat(messages.documents()).extracting(message -> message.get("message"))
                .containsExactly("Anomaly detected by spikes with grade 0.6", "Anomaly detected by spikes with grade 0.8");
        // Feature values appear as feature_ plus the feature name, and entity values as entity_
        // plus the entity name.
        assertThat(messages.documents().get(0)).containsEntry("feature_bytes_sum", 1234.5).containsEntry("entity_source", "web01")
                .containsEntry("detector_id", detectorId).containsEntry("timestamp", "2026-01-01T00:02:00.000Z");
    }

    @Test
    void contentPacksExportAndInstallConfigurationsAndInstalledOnesStayImmutable() {
        resource.createDetectorDefinition(definition("exported", 8));
        final DetectorConfig config = configNamed("exported");
        final AdContentPackFacade facade = injector.getInstance(AdContentPackFacade.class);
        // The descriptor map assigns the content pack id pack-1 to this config, and the exported
        // entity carries that id.
        final EntityV1 entity = facade.exportEntity(ModelId.of(config.id()),
                EntityDescriptorIds.of(Map.of(EntityDescriptorIds.key(config.id(), AdContentPackFacade.TYPE_V1), "pack-1"))).orElseThrow();
        assertThat(entity.id().id()).isEqualTo("pack-1");
        assertThat(entity.constraints()).extracting(Constraint::type).containsExactly("plugin-version");

        // The original is removed first, so the installed copy is the only config named exported,
        // and the entity's scope is set to BUNDLE, which makes the installed config immutable.
        resource.deleteDetector(config.id());
        ((ObjectNode) entity.data()).set("scope", ((ObjectNode) entity.data().get("scope")).set("@value", TextNode.valueOf("BUNDLE")));
        final DetectorConfig installed = facade.createNativeEntity(entity, Map.of(), "admin");
        // Apart from id, scope and a null status, the installed config equals the exported one.
        assertThat(installed.toBuilder().id(null).scope(DetectorConfig.DEFAULT_SCOPE).build())
                .isEqualTo(config.toBuilder().id(null).currentStatus(null).build());
        // Updating or deleting a bundled config through the resource is refused.
        assertThatThrownBy(() -> resource.updateDetector(definition("exported", 2), installed.id()))
                .isInstanceOf(BadRequestException.class).hasMessageContaining("mutable");
        assertThatThrownBy(() -> resource.deleteDetector(installed.id()))
                .isInstanceOf(BadRequestException.class).hasMessageContaining("cannot be changed");

        facade.delete(installed);
        assertThat(injector.getInstance(DetectorConfigService.class)
                .getConfigurationById(installed.id())).isEmpty();
    }

    @Test
    void securityViewsAndTheirSearchesExistAfterStartUpOnce() {
        final SecurityViewResolver resolver = injector.getInstance(SecurityViewResolver.class);
        final SearchDbService searches = injector.getInstance(SearchDbService.class);
        // The migration runs again after start-up; the counts below show that it adds no second
        // copy.
        injector.getInstance(V20220222140000_InitializeSecurityViews.class).upgrade();

        // Both known view ids resolve to a view whose search is stored.
        assertThat(List.of("62147a40c5f7a1f3e4a10001", "6226f6c4dd1c85ccd55a7aeb")).allSatisfy(id ->
                assertThat(resolver.get(id).flatMap(view -> searches.get(view.searchId()))).isPresent());
        assertThat(resolver.get("6226f6c4dd1c85ccd55a7aeb")).hasValueSatisfying(view -> assertThat(view.title()).isEqualTo("Anomaly Detection"));
        assertThat(resolver.get("62147a40c5f7a1f3e4a19999")).isEmpty();
        assertThat(searches.streamAll()).hasSize(2);
        assertThat(injector.getInstance(ViewService.class).streamAll()).hasSize(2);
    }

    /**
     * Only name and shingle size vary; every definition watches host_* split by source and sums
     * bytes as bytes_sum, with a one-minute interval and window delay.
     */
    private static DetectorDefinition definition(String name, int shingleSize) {
        return DetectorDefinition.builder().name(name).title(name + " title").description("Anomalies in " + name)
                .timeField("timestamp").indices(List.of("host_*")).categoryField(List.of("source"))
                .featureFields(List.of(FeatureField.Builder.builder().featureName("bytes_sum").fieldName("bytes").operation("sum").build()))
                .detectorIntervalMinutes(1).windowDelayMinutes(1).shingleSize(shingleSize).build();
    }

    /**
     * Looks a config up by name through the resource listing and throws when none matches.
     */
    private static DetectorConfig configNamed(String name) {
        return resource.getAnomalyDetectorConfig().stream().filter(config -> config.name().equals(name)).findFirst().orElseThrow();
    }

    private static DetectorConfigUpdateRequest request(String id, boolean enabled) {
        return DetectorConfigUpdateRequest.Builder.builder().id(id).enabled(enabled).build();
    }

    private static void postResult(String detectorId, double grade, long dataEndTime) throws Exception {
        // data_start_time is one minute before data_end_time; Locale.ENGLISH keeps a dot as the
        // decimal separator in the JSON.
        send("POST", openSearchUrl + "/.opendistro-anomaly-results/_doc", String.format(Locale.ENGLISH,
                "{\"detector_id\":\"%s\",\"anomaly_grade\":%s,\"anomaly_score\":1.5,\"confidence\":0.9,"
                        + "\"data_start_time\":%d,\"data_end_time\":%d,\"feature_data\":[{\"feature_name\":\"bytes_sum\",\"data\":1234.5}],"
                        + "\"entity\":[{\"name\":\"source\",\"value\":\"web01\"}]}", detectorId, grade, dataEndTime - 60_000, dataEndTime));
    }

    /**
     * Sends the body with a JSON content type for every method, GET included.
     */
    private static HttpResponse<String> send(String method, String uri, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(uri)).method(method, HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/json").build(), HttpResponse.BodyHandlers.ofString());
    }
}
