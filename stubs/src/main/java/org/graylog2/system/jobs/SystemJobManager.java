// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.system.jobs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Runs submitted system jobs in the background, at most maxConcurrency() of one class at a time. */
@Singleton
public class SystemJobManager {
    private static final Logger LOG = LoggerFactory.getLogger(SystemJobManager.class);

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<Class<?>, AtomicInteger> running = new ConcurrentHashMap<>();

    public String submit(SystemJob job) throws SystemJobConcurrencyException {
        final AtomicInteger count = running.computeIfAbsent(job.getClass(), c -> new AtomicInteger());
        if (count.incrementAndGet() > job.maxConcurrency()) {
            count.decrementAndGet();
            throw new SystemJobConcurrencyException("Maximum concurrency of " + job.getClass().getSimpleName() + " reached");
        }
        executor.submit(() -> {
            try {
                LOG.info("Running system job {} <{}>", job.getClass().getSimpleName(), job.getId());
                job.execute();
            } catch (Exception e) {
                LOG.error("System job <{}> failed", job.getId(), e);
            } finally {
                count.decrementAndGet();
            }
        });
        return job.getId();
    }
}
