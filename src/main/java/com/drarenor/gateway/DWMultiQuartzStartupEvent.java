/*
 * Starts the MultiQuartz elements once, when ApplicationStartup calls with "run". Spring Boot's
 * direct call, made with the real command-line arguments, returns early.
 */
package com.drarenor.gateway;

import com.drarenor.app.schedule.quartz.multi.MultiQuartz;

import java.util.Arrays;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.Ordered;

/**
 * Init MultiQuartz event.
 * 
 */
public class DWMultiQuartzStartupEvent implements CommandLineRunner, Ordered {

    private MultiQuartz multiQuartz;
    private ApplicationArguments applicationArguments;

    public DWMultiQuartzStartupEvent(MultiQuartz multiQuartz, ApplicationArguments applicationArguments) {
        this.multiQuartz = multiQuartz;
        this.applicationArguments = applicationArguments;
    }

    @Override
    public void run(String... args) throws Exception {
        // A match means Spring Boot invoked this directly rather than through ApplicationStartup.
        if (Arrays.equals(args, this.applicationArguments.getSourceArgs())) {
            return;
        }
        if (!"run".equalsIgnoreCase(args[0])) {
            return;
        }

        this.multiQuartz.startupElements();
    }

    @Override
    public int getOrder() {
        // Shares order 100 with DWQuartzStartupEvent, so which of the two runs first depends on
        // their position in the runner list.
        return 100;
    }
}
