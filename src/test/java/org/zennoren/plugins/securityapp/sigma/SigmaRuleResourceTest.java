/*
 * Drives the Sigma rule REST API end to end against a StandInHost started fresh for each test.
 * Rules are created, listed, updated, validated, enabled, bulk-deleted and imported over HTTP. The
 * effects are then checked in the JSON replies and in the event-definition, job-definition and
 * trigger services taken from the host's injector. Most tests create rules through create(), which
 * posts the rule source with fixed intervals. Tests that need the scheduler call
 * host.runDueTriggers() themselves.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ServerSocket;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zennoren.events.processor.DBEventDefinitionService;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.events.processor.EventDefinitionHandler;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessorConfig;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;

class SigmaRuleResourceTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Rule template whose two %s slots take the title and then the level. Its two Image values are
     * joined by OR in the built query, and the tests read the level back as a priority: low gives
     * 1, high and critical give 3.
     */
    private static final String LIST_RULE = """
            title: %s
            logsource:
                product: linux
            detection:
                selection:
                    Image:
                        - /usr/bin/nc
                        - /usr/bin/ncat
                condition: selection
            level: %s
            """;
    /**
     * A rule with the endswith and contains modifiers plus a negated filter. The expected query
     * shows endswith giving a leading .* only, contains giving .* on both sides, and the filter's
     * ComputerName field searched as source.
     */
    private static final String MODIFIER_RULE = """
            title: Encoded PowerShell
            logsource:
                product: windows
            detection:
                selection:
                    Image|endswith: '\\powershell.exe'
                    CommandLine|contains: '-enc'
                filter:
                    ComputerName: build01
                condition: selection and not filter
            level: medium
            """;

    private final HttpClient http = HttpClient.newHttpClient();
    private StandInHost host;

    @BeforeEach
    void start() throws Exception {
        // A free port is found by binding port 0 and closing the socket at once, so the import
        // base URL can name a local port before the host starts. The hour-long poll interval is
        // meant to leave trigger runs to the tests' own runDueTriggers calls.
        final int ruleFilesPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            ruleFilesPort = socket.getLocalPort();
        }
        host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0", "scheduler_poll_interval_seconds", "3600",
                "sigma_github_import_base_url", "http://127.0.0.1:" + ruleFilesPort));
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * String bodies are sent raw as text/plain and anything else as JSON. The status check uses
     * the reply body as its description, so a failure shows the server's message. An empty reply
     * returns null instead of a parse error.
     */
    private JsonNode call(String method, String path, Object body, int expectedStatus) throws Exception {
        final HttpResponse<String> response = http.send(HttpRequest.newBuilder(host.apiUri().resolve(path))
                .header("Content-Type", body instanceof String ? "text/plain" : "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(
                        body instanceof String text ? text : MAPPER.writeValueAsString(body)))
                .build(), HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).as(response.body()).isEqualTo(expectedStatus);
        return response.body().isEmpty() ? null : MAPPER.readTree(response.body());
    }

    /**
     * Fixed intervals of 60000 ms between runs and a 300000 ms search window; only the interval
     * test sends other values.
     */
    private static Map<String, Object> request(String source) {
        return Map.of("rule_source", source, "execute_every_ms", 60000, "search_within_ms", 300000);
    }

    private JsonNode create(String source, int expectedStatus) throws Exception {
        return call("POST", "sigma/rules", request(source), expectedStatus);
    }

    /**
     * Reads the event definition named by the rule's event_definition_id straight from storage,
     * and fails the test if it is gone.
     */
    private EventDefinitionDto eventDefinition(JsonNode rule) {
        return host.injector().getInstance(DBEventDefinitionService.class).get(rule.get("event_definition_id").asText()).orElseThrow();
    }

    @Test
    void createdRulesHaveTheirEventDefinitionAndQueryAndAreListedByPage() throws Exception {
        final JsonNode listRule = create(LIST_RULE.formatted("Shell Tools", "high"), 200);
        create(MODIFIER_RULE, 200);

        final EventDefinitionDto definition = eventDefinition(listRule);
        assertThat(definition.title()).isEqualTo("Shell Tools");
        // Level high becomes priority 3, and the following check shows that a newly created rule
        // starts disabled.
        assertThat(definition.priority()).isEqualTo(3);
        assertThat(((SigmaEventProcessorConfig) definition.config()).sigmaRuleId()).isEqualTo(listRule.get("id").asText());
        assertThat(call("GET", "sigma/rules/" + listRule.get("id").asText(), null, 200).get("enabled").asBoolean()).isFalse();

        // With one rule per page and two rules, the first page holds Encoded PowerShell and the
        // second holds Shell Tools, so the listing is ordered by title here.
        final JsonNode first = call("GET", "sigma/rules?per_page=1", null, 200);
        final JsonNode second = call("GET", "sigma/rules?per_page=1&page=2", null, 200);
        assertThat(first.get("total").asInt()).isEqualTo(2);
        assertThat(first.at("/sigma_rules/0/query").asText())
                .isEqualTo("(((Image: /.*\\\\powershell\\.exe/) AND (CommandLine: /.*\\-enc.*/)) AND NOT (source: /build01/))");
        assertThat(second.at("/sigma_rules/0/query").asText()).isEqualTo("(Image: (/\\/usr\\/bin\\/nc/ OR /\\/usr\\/bin\\/ncat/))");
    }

    @Test
    void listedIntervalsMoveToALargerUnitOnlyWhenWhole() throws Exception {
        // 90000 ms is 90 whole seconds but 1.5 minutes, so it stays in SECONDS. 5400000 ms is 90
        // whole minutes but 1.5 hours, so it moves up to MINUTES and no further.
        call("POST", "sigma/rules", Map.of("rule_source", LIST_RULE.formatted("Shell Tools", "low"), "execute_every_ms", 90000,
                "search_within_ms", 5400000), 200);
        final JsonNode rule = call("GET", "sigma/rules", null, 200).at("/sigma_rules/0");
        assertThat(rule.get("execute_every").asText() + " " + rule.get("execute_every_unit").asText() + ", "
                + rule.get("search_within").asText() + " " + rule.get("search_within_unit").asText()).isEqualTo("90 SECONDS, 90 MINUTES");
    }

    @Test
    void rulesWithModifiersAndLevelsParseUnderATurkishDefaultLocale() throws Exception {
        final Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            create(MODIFIER_RULE, 200);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void validateListsTheProblemsAndCreateRefusesBadRulesAndTakenTitles() throws Exception {
        // A String body is sent as raw YAML. Validate answers 200 with a list of problems, and
        // here it reports three of them instead of stopping at the first.
        final JsonNode problems = call("POST", "sigma/rules/validate",
                "title: Broken\nlevel: severe\nlogsource: windows\ndetection:\n  sel:\n    Image|base64: x\n  condition: sel\n", 200);
        assertThat(problems).extracting(JsonNode::asText).contains("Field 'logsource' must be a dictionary.",
                "Field 'level' must be a valid value: informational, low, medium, high, critical.",
                "Searches contain unsupported modifiers: base64");

        // An empty condition is refused with 400. The last create fails only because the title
        // Shell Tools is already taken, since its source differs from the earlier rule in level
        // alone.
        create("title: Empty\nlogsource:\n  product: windows\ndetection:\n  condition: ''\n", 400);
        create(LIST_RULE.formatted("Shell Tools", "low"), 200);
        create(LIST_RULE.formatted("Shell Tools", "high"), 400);
    }

    @Test
    void updateRebuildsTheEventDefinitionFromTheUpdatedRule() throws Exception {
        final String id = create(LIST_RULE.formatted("Shell Tools", "low"), 200).get("id").asText();

        // Critical maps to the same priority 3 as high.
        final JsonNode updated = call("PUT", "sigma/rules/" + id, request(LIST_RULE.formatted("Shell Tools", "critical")), 200);
        assertThat(eventDefinition(updated).priority()).isEqualTo(3);

        // The event definition is deleted outside the resource. The next update must still succeed
        // and build a new definition with the new title and priority 1 for low.
        host.injector().getInstance(DBEventDefinitionService.class).delete(updated.get("event_definition_id").asText());
        final JsonNode renamed = call("PUT", "sigma/rules/" + id, request(LIST_RULE.formatted("Network Tools", "low")), 200);
        assertThat(eventDefinition(renamed).title()).isEqualTo("Network Tools");
        assertThat(eventDefinition(renamed).priority()).isEqualTo(1);
    }

    @Test
    void anEnabledRuleMakesOneEventPerMatchingMessageUntilDisabled() throws Exception {
        final JsonNode rule = create(MODIFIER_RULE, 200);
        final String powershell = "C:\\\\Windows\\\\powershell.exe";
        // Of the four messages only the first should match: build01 is dropped by the filter,
        // cmd.exe fails the endswith on Image, and the last command line lacks -enc. The returned
        // ids are compared by position below.
        final JsonNode ids = call("POST", "messages", List.of(
                Map.of("source", "ws01", "Image", powershell, "CommandLine", "powershell -enc SQBFAFgA"),
                Map.of("source", "build01", "Image", powershell, "CommandLine", "powershell -enc SQBFAFgA"),
                Map.of("source", "ws02", "Image", "C:\\\\Windows\\\\cmd.exe", "CommandLine", "cmd /c -enc"),
                Map.of("source", "ws03", "Image", powershell, "CommandLine", "powershell -File a.ps1")), 200).get("ids");

        final String id = rule.get("id").asText();
        assertThat(call("POST", "sigma/rules/" + id + "/enable", null, 200).get("enabled").asBoolean()).isTrue();
        // Enabling schedules the rule, and running the due triggers makes it search once over the
        // posted messages.
        host.runDueTriggers();

        // Each event records the id of its source message and carries the rule title as its
        // message text.
        final JsonNode events = call("GET", "search?query=event_definition_id:" + rule.get("event_definition_id").asText(), null, 200);
        assertThat(events.get("messages")).extracting(event -> event.get("source_message_id").asText())
                .containsExactly(ids.get(0).asText());
        assertThat(events.at("/messages/0/message").asText()).isEqualTo("Encoded PowerShell");

        // Disabling removes the job definition entirely, so no job is found for the event
        // definition.
        assertThat(call("POST", "sigma/rules/" + id + "/disable", null, 200).get("enabled").asBoolean()).isFalse();
        assertThat(host.injector().getInstance(DBJobDefinitionService.class)
                .getByConfigField("event_definition_id", rule.get("event_definition_id").asText())).isEmpty();
    }

    @Test
    void bulkDeleteRemovesRulesWithTheirDefinitionsAndReportsUnknownIds() throws Exception {
        final JsonNode first = create(LIST_RULE.formatted("Tools A", "low"), 200);
        final JsonNode second = create(LIST_RULE.formatted("Tools B", "low"), 200);
        call("POST", "sigma/rules/" + first.get("id").asText() + "/enable", null, 200);

        // Bulk delete takes a JSON list of ids and still answers 200 when one id is unknown. That
        // id comes back in brackets in the single error. The known rules are removed along with
        // their event definitions, and for the enabled rule also its job definition.
        final JsonNode errors = call("POST", "sigma/rules/bulk/DELETE",
                List.of(first.get("id").asText(), second.get("id").asText(), "000000000000000000000000"), 200);

        assertThat(errors).extracting(JsonNode::asText).singleElement().asString().contains("[000000000000000000000000]");
        call("GET", "sigma/rules/" + first.get("id").asText(), null, 404);
        assertThat(host.injector().getInstance(DBEventDefinitionService.class).get(first.get("event_definition_id").asText())).isEmpty();
        assertThat(host.injector().getInstance(DBJobDefinitionService.class)
                .getByConfigField("event_definition_id", first.get("event_definition_id").asText())).isEmpty();
    }

    @Test
    void importCreatesRulesFromTheServedFilesAndCountsMissingKeysAsFailures() throws Exception {
        // Keys are paths resolved against sigma_github_import_base_url. The two files that exist
        // become rules, and the missing one is counted as an error instead of failing the whole
        // request.
        final JsonNode response = call("POST", "sigma/rules/import", Map.of("keys", List.of(
                "rules/windows/whoami_execution.yml", "rules/linux/shadow_file_read.yml", "rules/linux/missing.yml")), 200);

        assertThat(response.get("success_count").asInt()).isEqualTo(2);
        assertThat(response.get("errors")).extracting(JsonNode::asText).singleElement().asString().contains("rules/linux/missing.yml");
        // Imported rules get a five-minute run interval and are listed by title.
        assertThat(call("GET", "sigma/rules", null, 200).get("sigma_rules"))
                .extracting(rule -> rule.get("title").asText() + " every " + rule.get("execute_every").asText() + " " + rule.get("execute_every_unit").asText())
                .containsExactly("Shadow File Read every 5 MINUTES", "Whoami Execution every 5 MINUTES");
    }

    @Test
    void statusSyncTakesEnabledAndLastRunFromTheSchedulerTrigger() throws Exception {
        // This rule is never enabled. It shows that the sync leaves enabled false and lastRun null
        // when there is no trigger.
        final String neverRunId = create(LIST_RULE.formatted("Never Run", "low"), 200).get("id").asText();
        final JsonNode rule = create(LIST_RULE.formatted("Shell Tools", "low"), 200);
        final String id = rule.get("id").asText();
        call("POST", "sigma/rules/" + id + "/enable", null, 200);
        host.runDueTriggers();
        final SigmaRuleStatusSyncPeriodical periodical = host.injector().getInstance(SigmaRuleStatusSyncPeriodical.class);
        final DBSigmaRuleService rules = host.injector().getInstance(DBSigmaRuleService.class);
        final String jobId = host.injector().getInstance(DBJobDefinitionService.class)
                .getByConfigField("event_definition_id", rule.get("event_definition_id").asText()).orElseThrow().id();

        // doRun copies the trigger's triggeredAt into the rule as lastRun and marks the rule
        // enabled.
        periodical.doRun();
        final SigmaRuleDto afterRun = rules.get(id).orElseThrow();
        assertThat(afterRun.enabled()).isTrue();
        assertThat(afterRun.lastRun()).isEqualTo(host.injector().getInstance(DBJobTriggerService.class)
                .getAllForJob(jobId).get(0).triggeredAt().orElseThrow());
        assertThat(rules.get(neverRunId).orElseThrow()).extracting(SigmaRuleDto::enabled, SigmaRuleDto::lastRun).containsExactly(false, null);

        // Unscheduling through the handler bypasses the resource, so only the next sync turns
        // enabled off. lastRun keeps the time of the earlier run.
        host.injector().getInstance(EventDefinitionHandler.class).unschedule(rule.get("event_definition_id").asText());
        periodical.doRun();
        assertThat(rules.get(id).orElseThrow().enabled()).isFalse();
        assertThat(rules.get(id).orElseThrow().lastRun()).isEqualTo(afterRun.lastRun());
    }
}
