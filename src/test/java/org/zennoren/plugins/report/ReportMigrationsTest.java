/*
 * Seeds an in-memory MongoDB server with a dashboard view and two legacy reports, then starts a
 * host against it twice to check that the report migrations run once and give the same result.
 * After each start the active report has exactly one cron trigger carrying the report. After both
 * starts there is one job definition, and the scheduling has moved under delivery. The legacy
 * widget reference now points at the view, the inactive report's delivery is inactive, and the
 * report user holds the Views Manager role.
 */
package org.zennoren.plugins.report;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.report.scheduler.ReportExecutionJob;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.schedule.CronJobSchedule;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;

class ReportMigrationsTest {
    @Test
    void migrationsBringLegacyReportsToViewsAndTheSchedulerOnce() {
        // The server listens on a free port; shutdownNow in the finally block stops it even when
        // an assertion fails.
        final MongoServer mongoServer = new MongoServer(new MemoryBackend());
        mongoServer.bind("127.0.0.1", 0);
        final InetSocketAddress address = mongoServer.getLocalAddress();
        try (MongoClient client = new MongoClient("127.0.0.1", address.getPort())) {
            final MongoDatabase database = client.getDatabase("host");
            final ObjectId viewId = new ObjectId();
            // The view's state q1 holds a widget with id w1, which lets the legacy widget
            // reference w1 be mapped to this view.
            database.getCollection("views").insertOne(new Document("_id", viewId).append("type", "DASHBOARD")
                    .append("state", new Document("q1", new Document("widgets", List.of(new Document("id", "w1"))))));
            final ObjectId activeId = new ObjectId();
            final ObjectId inactiveId = new ObjectId();
            // One report is active with a daily 08:30 schedule in a named time zone; the other has
            // no active flag, no widgets and no schedule.
            database.getCollection("reports").insertMany(List.of(
                    new Document("_id", activeId).append("title", "Daily")
                            .append("widgets", List.of(new Document("dashboard_widget_id", "w1").append("dashboard_id", "legacy-dashboard")))
                            .append("scheduling", new Document("active", true).append("frequency", "daily")
                                    .append("frequency_configuration", new Document("time", "08:30").append("timezone", "Europe/Berlin"))
                                    .append("email_receivers", List.of("ops@example.com"))),
                    new Document("_id", inactiveId).append("title", "Never").append("widgets", List.of())
                            .append("scheduling", new Document("email_receivers", List.of()))));

            // The host connects to the seeded server instead of its own store, and report_user
            // names the user the migration gives a role.
            final Map<String, String> settings = Map.of("http_bind_address", "127.0.0.1:0",
                    "mongodb_uri", "mongodb://127.0.0.1:" + address.getPort(), "report_user", "reporter");
            // A second start runs the migrations again over already-migrated data, and the checks
            // inside must still find exactly one trigger.
            for (int start = 0; start < 2; start++) {
                try (StandInHost host = StandInHost.start(settings)) {
                    final JobDefinitionDto job = host.injector().getInstance(DBJobDefinitionService.class)
                            .getByConfigField("report_id", activeId.toHexString()).orElseThrow();
                    final List<JobTriggerDto> triggers = host.injector().getInstance(DBJobTriggerService.class).getAllForJob(job.id());
                    assertThat(triggers).singleElement().satisfies(trigger -> {
                        // Daily at 08:30 becomes "0 30 8 * * ?": second 0, minute 30, hour 8, any
                        // day of the month, every month, and no weekday rule.
                        assertThat(((CronJobSchedule) trigger.schedule()).cronExpression()).isEqualTo("0 30 8 * * ?");
                        assertThat(((CronJobSchedule) trigger.schedule()).timezone()).isEqualTo("Europe/Berlin");
                        assertThat(((ReportExecutionJob.Data) trigger.data().orElseThrow()).reportDto().id()).isEqualTo(activeId.toHexString());
                    });
                }
            }
            // Two starts leave a single job definition, so the schedule migration is not applied
            // twice.
            assertThat(database.getCollection("scheduler_job_definitions").countDocuments()).isEqualTo(1);

            final Document active = database.getCollection("reports").find(new Document("_id", activeId)).first();
            assertThat(active).doesNotContainKey("scheduling");
            // The widget's dashboard_id, formerly "legacy-dashboard", now holds the hex id of the
            // view containing widget w1.
            assertThat(active.getList("widgets", Document.class).get(0).getString("dashboard_id")).isEqualTo(viewId.toHexString());
            assertThat(active.get("delivery", Document.class).getList("scheduling", Document.class).get(0).getString("frequency")).isEqualTo("daily");
            final Document inactive = database.getCollection("reports").find(new Document("_id", inactiveId)).first();
            assertThat(inactive.get("delivery", Document.class).getBoolean("active")).isFalse();
            assertThat(database.getCollection("users").find(new Document("username", "reporter")).first().getList("roles", String.class))
                    .containsExactly("Views Manager");
        } finally {
            mongoServer.shutdownNow();
        }
    }
}
