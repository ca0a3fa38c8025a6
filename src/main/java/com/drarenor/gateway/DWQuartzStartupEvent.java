/*
 * Starts the leader-election Quartz scheduler, once, when ApplicationStartup calls with "run". The
 * direct call from Spring Boot, which passes the real command-line arguments, returns early. When
 * leader election is enabled, the scheduler is put in standby before an election is held. When it
 * is disabled, the scheduler starts at once.
 */
package com.drarenor.gateway;

import com.drarenor.app.schedule.leaderelection.LeaderElectionQuartz;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.Ordered;

/**
 * Init quartz, electing a leader when the leader election schedule is enabled.
 * 
 */
public class DWQuartzStartupEvent implements CommandLineRunner, Ordered {

    private static Log log = LogFactory.getLog(DWQuartzStartupEvent.class);
    private LeaderElectionQuartz leaderElectionQuartz;
    private ApplicationArguments applicationArguments;

    public DWQuartzStartupEvent(LeaderElectionQuartz leaderElectionQuartz,
            ApplicationArguments applicationArguments) {
        this.leaderElectionQuartz = leaderElectionQuartz;
        this.applicationArguments = applicationArguments;
    }

    @Override
    public void run(String... args) throws Exception {
        // Equal to the source args means this is Spring Boot's own call and is skipped.
        if (Arrays.equals(args, this.applicationArguments.getSourceArgs())) {
            return;
        }
        if (!"run".equalsIgnoreCase(args[0])) {
            return;
        }

        boolean leaderElectionScheduleEnabled =
                this.leaderElectionQuartz.isLeaderElectionScheduleEnabled();
        if (leaderElectionScheduleEnabled) {
            log.info("[leaderElectionSchedule] leaderElectionScheduleEnabled: true");
            // Standby comes first so the scheduler is held paused before electLeader runs.
            this.leaderElectionQuartz.standby();
            this.leaderElectionQuartz.electLeader();
        } else {
            this.leaderElectionQuartz.startup();
        }
    }

    @Override
    public int getOrder() {
        // Order 100 runs this after mq init (0) and onload methods (1).
        return 100;
    }
}
