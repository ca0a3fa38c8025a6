/*
 * Initializes the message-queue client only when ApplicationStartup passes "run"; the direct call
 * Spring Boot makes with the real command-line arguments returns early, so init runs once.
 */
package com.drarenor.app.serviceclient.mq;

import java.util.Arrays;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.Ordered;

/**
 * Mq init event.
 * 
 */
public class DWMqStartupEvent implements CommandLineRunner, Ordered {

    private DWMq mq;
    private ApplicationArguments applicationArguments;

    public DWMqStartupEvent(DWMq mq, ApplicationArguments applicationArguments) {
        this.mq = mq;
        this.applicationArguments = applicationArguments;
    }

    @Override
    public void run(String... args) throws Exception {
        // Equal to the source args means this is Spring Boot's own call, not ApplicationStartup's.
        if (Arrays.equals(args, this.applicationArguments.getSourceArgs())) {
            return;
        }
        if (!"run".equalsIgnoreCase(args[0])) {
            return;
        }

        this.mq.init();
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
