package org.zennoren.plugins.archive.job;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.Updates;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;
import org.graylog2.database.MongoConnection;

/**
 * A cluster-wide lock in MongoDB, one document per lock name. While held it is refreshed; a lock
 * not refreshed for LOCK_TTL_SECONDS was left by a stopped node and may be taken over.
 */
public class ArchiveLockService implements AutoCloseable {
    private static final long LOCK_TTL_SECONDS = 60;
    private static final long REFRESH_SECONDS = 20;

    private final MongoCollection<Document> locks;
    private final ScheduledExecutorService scheduler;
    private String lockName;
    private String holderId;
    private ScheduledFuture<?> keepAlive;

    @Inject
    public ArchiveLockService(MongoConnection mongoConnection, @Named("daemonScheduler") ScheduledExecutorService scheduler) {
        this.locks = mongoConnection.getMongoDatabase().getCollection("archive_locks");
        this.scheduler = scheduler;
    }

    public void acquireAndKeepLock(String lockName, String holderId) throws AlreadyLockedException {
        try {
            lock(lockName, holderId);
        } catch (MongoException e) {
            if (ErrorCategory.fromErrorCode(e.getCode()) == ErrorCategory.DUPLICATE_KEY) {
                throw new AlreadyLockedException(lockName);
            }
            throw e;
        }
        this.lockName = lockName;
        this.holderId = holderId;
        this.keepAlive = scheduler.scheduleAtFixedRate(() -> lock(lockName, holderId), REFRESH_SECONDS, REFRESH_SECONDS, TimeUnit.SECONDS);
    }

    /** Takes or refreshes the lock when it is free, ours or stale; otherwise the insert fails on the duplicate name. */
    private void lock(String lockName, String holderId) {
        final Date now = new Date();
        locks.updateOne(Filters.and(Filters.eq("_id", lockName), Filters.or(Filters.eq("holder", holderId),
                        Filters.lt("updated_at", new Date(now.getTime() - TimeUnit.SECONDS.toMillis(LOCK_TTL_SECONDS))))),
                Updates.combine(Updates.set("holder", holderId), Updates.set("updated_at", now)),
                new UpdateOptions().upsert(true));
    }

    /** Releases the lock if this instance holds one. */
    public void releaseLock() {
        if (lockName == null) {
            return;
        }
        keepAlive.cancel(false);
        locks.deleteOne(Filters.and(Filters.eq("_id", lockName), Filters.eq("holder", holderId)));
        lockName = null;
    }

    @Override
    public void close() {
        releaseLock();
    }
}
