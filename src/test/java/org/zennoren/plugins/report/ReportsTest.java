/*
 * Runs against one host shared by all tests, which in @BeforeAll stores two messages, creates a
 * search with two search types and a dashboard whose two widgets map to them. The tests then call
 * the REST API with JSON built by small string helpers. These cover a widget's value, a report's
 * create, update and search, and the run of its trigger that mails a PDF. They also cover content
 * pack export and import of a report, the failure mail after a widget is removed, and refusal of
 * deliveries that cannot be scheduled. Each report is backed by one job definition and its
 * triggers, which the tests read through the scheduler services to compare cron expressions and
 * counts.
 */
package org.zennoren.plugins.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.client.MongoDatabase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.graylog2.contentpacks.EntityDescriptorIds;
import org.graylog2.contentpacks.model.ModelId;
import org.graylog2.contentpacks.model.entities.EntityV1;
import org.graylog2.database.MongoConnection;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.contentpack.PluginModelType;
import org.zennoren.plugins.report.contentpack.facet.ReportFacade;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.schedule.CronJobSchedule;
import standin.MailServer;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;

class ReportsTest {
    /**
     * State for query q1: two message widgets, each mapped to one search type of the search, with
     * the widget titles that reports later show.
     */
    private static final String WIDGETS = "{\"q1\":{\"widgets\":[{\"id\":\"w-failed\",\"type\":\"messages\"},{\"id\":\"w-all\",\"type\":\"messages\"}],"
            + "\"widget_mapping\":{\"w-failed\":[\"st-failed\"],\"w-all\":[\"st-all\"]},"
            + "\"titles\":{\"widget\":{\"w-failed\":\"Failed logins\",\"w-all\":\"All logins\"}}}}";

    private static StandInHost host;
    private static ObjectMapper objectMapper;
    private static String searchId;
    private static String dashboardId;

    @BeforeAll
    static void start() throws Exception {
        // root_email is the admin's mail address, which is why report mails also reach the admin
        // user.
        host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0", "report_disable_sandbox", "true",
                "root_email", "admin@example.com"));
        objectMapper = host.injector().getInstance(ObjectMapper.class);
        // Only the first of the two stored messages matches the query message:failed.
        call("POST", "messages", "[{\"message\":\"login failed\",\"user\":\"bob\"},{\"message\":\"login ok\",\"user\":\"eve\"}]");
        // st-failed filters on message:failed and st-all has no query string, over a relative
        // range of 3600 seconds.
        searchId = call("POST", "views/search", "{\"queries\":[{\"id\":\"q1\",\"timerange\":{\"type\":\"relative\",\"range\":3600},"
                + "\"search_types\":[{\"id\":\"st-failed\",\"query_string\":\"message:failed\"},{\"id\":\"st-all\"}]}]}").get("id").asText();
        dashboardId = call("POST", "views", "{\"type\":\"DASHBOARD\",\"title\":\"Logins\",\"search_id\":\"" + searchId
                + "\",\"state\":" + WIDGETS + "}").get("id").asText();
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    @Test
    void widgetValueAnswersWithTheWidgetsResults() throws Exception {
        // The value is computed from the widget's mapped search type, so results/0 is st-failed
        // with one result, from the failed-login message; the field names include user and
        // message.
        final JsonNode value = call("POST", "widgets/" + dashboardId + "/w-failed/value", "{\"global_override\":{\"limit\":5}}");
        assertThat(value.at("/results/0/id").asText()).isEqualTo("st-failed");
        assertThat(value.at("/results/0/total_results").asLong()).isEqualTo(1);
        assertThat(value.at("/results/0/messages/0/user").asText()).isEqualTo("bob");
        assertThat(value.findValuesAsText("name")).contains("user", "message");

        // An unknown widget gives 404, and so does the search id, which does not name a dashboard.
        assertThat(status("POST", "widgets/" + dashboardId + "/w-unknown/value", "{}")).isEqualTo(404);
        assertThat(status("POST", "widgets/" + searchId + "/w-failed/value", "{}")).isEqualTo(404);
    }

    @Test
    void reportIsScheduledRenderedMailedExportedAndDeleted() throws Exception {
        // An active delivery with no scheduling entry is refused with 400.
        assertThat(status("POST", "reports", report("Logins", "\"active\":true,\"user_receivers\":[\"admin\"]"))).isEqualTo(400);
        final String id = call("POST", "reports", report("Logins", delivery("DAILY", "09:00"))).get("id").asText();
        final JobDefinitionDto job = host.injector().getInstance(DBJobDefinitionService.class).getByConfigField("report_id", id).orElseThrow();
        // DAILY at 09:00 becomes "0 0 9 * * ?".
        assertThat(((CronJobSchedule) triggers(job).get(0).schedule()).cronExpression()).isEqualTo("0 0 9 * * ?");

        // The PUT replaces the delivery: WEEKLY at 07:30 becomes "0 30 7 ? * 2", with "?" for the
        // day of the month and weekday 2, and the job still has one trigger rather than two.
        call("PUT", "reports/" + id, report("Daily logins", delivery("WEEKLY", "07:30")));
        assertThat(triggers(job)).singleElement()
                .satisfies(trigger -> assertThat(((CronJobSchedule) trigger.schedule()).cronExpression()).isEqualTo("0 30 7 ? * 2"));
        // The report title comes first, followed by the titles of its two widgets in report order.
        assertThat(call("GET", "reports/" + id, null).findValuesAsText("title")).containsExactly("Daily logins", "Failed logins", "All logins");
        assertThat(call("GET", "reports?query=daily", null).at("/reports/0/id").asText()).isEqualTo(id);

        // Each run produces two messages, so the first run waits for two and returns the last of
        // them.
        final MimeMessage mail = runTriggerAndAwaitMail(job, 1);
        assertThat(mail.getSubject()).isEqualTo("Daily logins");
        // Recipients are the configured mail receiver plus the admin user reached through
        // root_email.
        assertThat(Arrays.stream(mail.getAllRecipients()).map(Object::toString)).containsExactlyInAnyOrder("ops@example.com", "admin@example.com");
        final Multipart content = (Multipart) mail.getContent();
        assertThat(content.getBodyPart(1).getFileName()).isEqualTo("report.pdf");
        // The second body part is the attached report.pdf, whose first five bytes are the PDF
        // signature.
        assertThat(content.getBodyPart(1).getInputStream().readNBytes(5)).asString().isEqualTo("%PDF-");

        final ReportFacade facade = host.injector().getInstance(ReportFacade.class);
        // The export maps the report's id to the descriptor "pack-report"; after its title is
        // edited, createNativeEntity makes a new report that keeps the receivers and gets its own
        // job definition, then delete removes it.
        final EntityV1 entity = facade.exportEntity(ModelId.of(id),
                EntityDescriptorIds.of(Map.of(EntityDescriptorIds.key(id, PluginModelType.REPORT_V1), "pack-report"))).orElseThrow();
        ((ObjectNode) entity.data().get("title")).put("@value", "Imported logins");
        final ReportConfiguration imported = facade.createNativeEntity(entity, Map.of(), "admin");
        assertThat(imported.title()).isEqualTo("Imported logins");
        assertThat(imported.delivery().emailReceivers()).containsExactly("ops@example.com");
        assertThat(host.injector().getInstance(DBJobDefinitionService.class).getByConfigField("report_id", imported.id())).isPresent();
        facade.delete(imported);

        // The first replace removes the w-all widget object and the second removes the comma it
        // leaves, so "…},{w-all}]" becomes "…}]"; posting with the dashboard's id overwrites that
        // view.
        call("POST", "views", "{\"id\":\"" + dashboardId + "\",\"type\":\"DASHBOARD\",\"search_id\":\"" + searchId
                + "\",\"state\":" + WIDGETS.replace("{\"id\":\"w-all\",\"type\":\"messages\"}", "") .replace("},]", "}]") + "}");
        // The report still names w-all, so the second run fails and mails a failure message
        // instead of the report.
        assertThat(runTriggerAndAwaitMail(job, 2).getSubject()).isEqualTo("Generating report \"Daily logins\" failed.");

        // Deleting the report also removes its job definition and all its triggers.
        assertThat(status("DELETE", "reports/" + id, null)).isEqualTo(204);
        assertThat(status("GET", "reports/" + id, null)).isEqualTo(404);
        assertThat(host.injector().getInstance(DBJobDefinitionService.class).get(job.id())).isEmpty();
        assertThat(triggers(job)).isEmpty();
    }

    @Test
    void reportWhoseDeliveryCannotBeScheduledIsRefusedAndNothingChanges() throws Exception {
        // The refusals below are compared against this listing and these job and trigger counts.
        final String id = call("POST", "reports", report("Kept", delivery("DAILY", "09:00"))).get("id").asText();
        final JsonNode reports = call("GET", "reports", null);
        final JobDefinitionDto job = host.injector().getInstance(DBJobDefinitionService.class).getByConfigField("report_id", id).orElseThrow();
        final String trigger = triggers(job).get(0).id();
        final MongoDatabase db = host.injector().getInstance(MongoConnection.class).getMongoDatabase();
        final long jobs = db.getCollection(DBJobDefinitionService.COLLECTION_NAME).countDocuments();
        final long allTriggers = db.getCollection(DBJobTriggerService.COLLECTION_NAME).countDocuments();

        for (String method : List.of("POST", "PUT")) {
            final String path = method.equals("POST") ? "reports" : "reports/" + id;
            assertThat(send(method, path, report("Refused", delivery("DAILY", "9am"))))
                    .satisfies(response -> assertThat(response.statusCode()).isEqualTo(400))
                    .satisfies(response -> assertThat(response.body()).contains("9am"));
            // The time value closes its own quote and appends a timezone member, so the delivery
            // names an unknown zone id.
            assertThat(send(method, path, report("Refused", delivery("DAILY", "09:00\",\"timezone\":\"Mars/Olympus"))))
                    .satisfies(response -> assertThat(response.statusCode()).isEqualTo(400))
                    .satisfies(response -> assertThat(response.body()).contains("Mars/Olympus"));
        }

        // Refused requests change nothing: the listing, the job and trigger counts and the trigger
        // id all stay the same.
        assertThat(call("GET", "reports", null)).isEqualTo(reports);
        assertThat(db.getCollection(DBJobDefinitionService.COLLECTION_NAME).countDocuments()).isEqualTo(jobs);
        assertThat(db.getCollection(DBJobTriggerService.COLLECTION_NAME).countDocuments()).isEqualTo(allTriggers);
        assertThat(triggers(job)).extracting(JobTriggerDto::id).containsExactly(trigger);
        assertThat(status("DELETE", "reports/" + id, null)).isEqualTo(204);
    }

    /**
     * Moves the first trigger's next time one second into the past so the due-trigger run picks it
     * up, then waits for mails * 2 messages in total, since each run sends two.
     */
    private static MimeMessage runTriggerAndAwaitMail(JobDefinitionDto job, int mails) throws Exception {
        final DBJobTriggerService triggerService = host.injector().getInstance(DBJobTriggerService.class);
        triggerService.update(triggers(job).get(0).toBuilder().nextTime(DateTime.now(DateTimeZone.UTC).minusSeconds(1)).build());
        host.runDueTriggers();
        final MailServer mailServer = host.injector().getInstance(MailServer.class);
        // Polls at most 600 times at 100 ms, about 60 seconds, leaving early once enough messages
        // have arrived.
        for (int i = 0; i < 600 && mailServer.receivedMessages().length < mails * 2; i++) {
            Thread.sleep(100);
        }
        assertThat(mailServer.receivedMessages()).hasSize(mails * 2);
        // Index mails * 2 - 1 is the newest message, for example index 3 on the second run.
        return mailServer.receivedMessages()[mails * 2 - 1];
    }

    private static List<JobTriggerDto> triggers(JobDefinitionDto job) {
        return host.injector().getInstance(DBJobTriggerService.class).getAllForJob(job.id());
    }

    private static String delivery(String frequency, String time) {
        // Returns JSON members without braces, for report to wrap in the delivery object; time is
        // concatenated raw, which lets a caller add members through it.
        return "\"active\":true,\"scheduling\":[{\"frequency\":\"" + frequency + "\",\"frequency_configuration\":{\"time\":\"" + time
                + "\"}}],\"user_receivers\":[\"admin\"],\"email_receivers\":[\"ops@example.com\"],\"email_subject\":\"Daily logins\"";
    }

    private static String report(String title, String delivery) {
        // Both widgets point at the shared dashboard, and the delivery string becomes the body of
        // the delivery object.
        return "{\"title\":\"" + title + "\",\"parameter_values\":{},\"widgets\":[{\"widget_id\":\"w-failed\",\"dashboard_id\":\""
                + dashboardId + "\"},{\"widget_id\":\"w-all\",\"dashboard_id\":\"" + dashboardId + "\"}],\"delivery\":{" + delivery + "}}";
    }

    private static HttpResponse<String> send(String method, String path, String body) throws Exception {
        // Every request is sent as JSON, and a null body sends no body at all.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(host.apiUri() + path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonNode call(String method, String path, String body) throws Exception {
        final HttpResponse<String> response = send(method, path, body);
        // Anything but 200 fails here, with the response body as the assertion's description.
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return objectMapper.readTree(response.body());
    }

    private static int status(String method, String path, String body) throws Exception {
        return send(method, path, body).statusCode();
    }
}
