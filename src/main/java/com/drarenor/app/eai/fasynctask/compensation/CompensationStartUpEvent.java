/*
 * Command-line runner that starts the compensation service only when invoked with arguments other
 * than the application's launch arguments, and only when the first of those arguments is "run",
 * ignoring case.
 */
package com.drarenor.app.eai.fasynctask.compensation;

import java.util.Arrays;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.Ordered;

/**
 * 补偿服务启动点
 * 
 */
public class CompensationStartUpEvent implements CommandLineRunner, Ordered {
    private CompensationService compensationService;
    private ApplicationArguments applicationArguments;
    public CompensationStartUpEvent(CompensationService compensationService
    		, ApplicationArguments applicationArguments) {
        this.compensationService = compensationService;
        this.applicationArguments = applicationArguments;
    }

    @Override
    public void run(String... args) throws Exception {
    	// Spring Boot runs runners with the launch arguments, so that call returns here; even a
    	// launch with "run" is skipped.
    	if(Arrays.equals(args, this.applicationArguments.getSourceArgs())) {
    		return;
    	}
    	// {"RUN", "x"} proceeds; an empty array or a first argument like "stop" returns.
    	if(args.length == 0 || !("run".equalsIgnoreCase(args[0]))) {
    		return;
    	}
        compensationService.startUp();
    }

    @Override
    public int getOrder() {
        // Order 0 puts it ahead of ServiceInstanceStartUpEvent (order 1) when both run in one
        // pass.
        return 0;
    }
}
