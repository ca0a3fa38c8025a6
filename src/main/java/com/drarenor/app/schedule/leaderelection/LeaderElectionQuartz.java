/*
 * Keeps a Quartz scheduler running on one instance at a time through a lease row named quartz in
 * dw_schedule_leader. electLeader starts a background thread that tries to take or renew the lease
 * every third of the lease time. attemptLease starts the scheduler when the lease is gained and
 * puts it in standby when the lease is lost. Only that thread reads or writes leader. destroy
 * stops the attempts but does not put the scheduler in standby.
 */
package com.drarenor.app.schedule.leaderelection;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.env.Environment;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Quartz scheduler that runs only on the instance holding the lease in dw_schedule_leader,
 * when the leader election schedule is enabled.
 * 
 */
public class LeaderElectionQuartz implements DisposableBean {

    private static Log log = LogFactory.getLog(LeaderElectionQuartz.class);
    private static final String LEADER_NAME = "quartz";
    private Scheduler scheduler;
    private JdbcTemplate jdbcTemplate;
    private Environment environment;
    /**
     * The id is random per object, so two objects in one JVM, as in the tests, compete as separate
     * holders.
     */
    private String instanceId = UUID.randomUUID().toString();
    private boolean leader;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public LeaderElectionQuartz(Scheduler scheduler, JdbcTemplate jdbcTemplate, Environment environment) {
        this.scheduler = scheduler;
        this.jdbcTemplate = jdbcTemplate;
        this.environment = environment;
    }

    public boolean isLeaderElectionScheduleEnabled() {
        return environment.getProperty("dap.leader-election-schedule.enabled", Boolean.class, false);
    }

    public void standby() throws SchedulerException {
        this.scheduler.standby();
    }

    public void startup() throws SchedulerException {
        this.scheduler.start();
    }

    public void electLeader() {
        long leaseTime = environment.getProperty("dap.leader-election-schedule.lease-time", Long.class, 30000L);
        // With the default 30000 ms, an attempt runs every 10000 ms, so a holder renews about
        // three times per lease. A lease-time below 3 gives a zero delay, which
        // scheduleWithFixedDelay rejects.
        executor.scheduleWithFixedDelay(() -> attemptLease(leaseTime), 0, leaseTime / 3, TimeUnit.MILLISECONDS);
    }

    private void attemptLease(long leaseTime) {
        long now = System.currentTimeMillis();
        boolean leaseHeld;
        try {
            // The update succeeds when this instance already holds the row or the row's lease has
            // expired, and it moves expire_time to now plus the lease. Otherwise the INSERT covers
            // the case of no row yet, and a DuplicateKeyException counts as not holding the lease,
            // without logging.
            leaseHeld = jdbcTemplate.update("UPDATE dw_schedule_leader SET instance_id = ?, expire_time = ?"
                    + " WHERE name = ? AND (instance_id = ? OR expire_time < ?)",
                    instanceId, now + leaseTime, LEADER_NAME, instanceId, now) > 0;
            if (!leaseHeld) {
                leaseHeld = jdbcTemplate.update("INSERT INTO dw_schedule_leader (name, instance_id, expire_time) VALUES (?, ?, ?)",
                        LEADER_NAME, instanceId, now + leaseTime) > 0;
            }
        } catch (DuplicateKeyException e) {
            leaseHeld = false;
        } catch (DataAccessException e) {
            log.error("[leaderElectionSchedule] lease attempt failed", e);
            leaseHeld = false;
        }
        try {
            if (leaseHeld && !leader) {
                log.info("[leaderElectionSchedule] lease gained, instanceId: " + instanceId);
                startup();
            } else if (!leaseHeld && leader) {
                log.info("[leaderElectionSchedule] lease lost, instanceId: " + instanceId);
                standby();
            }
            // leader is set only after the scheduler call succeeds, so on a SchedulerException it
            // keeps its old value and the same transition is retried next round.
            leader = leaseHeld;
        } catch (SchedulerException e) {
            log.error("[leaderElectionSchedule] scheduler failed", e);
        }
    }

    @Override
    public void destroy() {
        executor.shutdownNow();
    }
}
