/*
 * Command-line runner that starts the service-instance registration only on a separate invocation.
 * Its arguments must differ from the application's launch arguments, and the first must be "run",
 * ignoring case.
 */
package com.drarenor.app.eai.serviceinstance;

import java.util.Arrays;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.Ordered;

/**
 * 服务在注册中心注册点
 */
public class ServiceInstanceStartUpEvent implements CommandLineRunner, Ordered {
    private ServiceInstanceService dwEaiServiceInstanceService;
    private ApplicationArguments applicationArguments;
    public ServiceInstanceStartUpEvent(ServiceInstanceService dwEaiServiceInstanceService
    		, ApplicationArguments applicationArguments) {
        this.dwEaiServiceInstanceService = dwEaiServiceInstanceService;
        this.applicationArguments = applicationArguments;
    }

    @Override
    public void run(String... args) throws Exception {
    	// The startup pass supplies the launch arguments and returns here, so registration never
    	// happens at application start itself.
    	if(Arrays.equals(args, this.applicationArguments.getSourceArgs())) {
    		return;
    	}
    	// Checking length first avoids indexing an empty array; {"Run"} proceeds, {} or {"start"}
    	// does not.
    	if(args.length == 0 || !("run".equalsIgnoreCase(args[0]))) {
    		return;
    	}
    	dwEaiServiceInstanceService.startUp();
    }

    @Override
    public int getOrder() {
        // Order 1 places it after CompensationStartUpEvent (order 0) when both are invoked in the
        // same pass.
        return 1;
    }
}
