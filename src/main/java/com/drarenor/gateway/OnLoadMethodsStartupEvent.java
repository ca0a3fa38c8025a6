/*
 * Invokes the container's @DWOnload methods once, during ApplicationStartup's call with "run". The
 * direct call Spring Boot makes with the real command-line arguments returns early.
 */
package com.drarenor.gateway;

import com.drarenor.app.container.DWContainerContext;

import java.util.Arrays;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.Ordered;

/**
 * Invoke @DWOnload methods.<br/>
 * <br/>
 */
public class OnLoadMethodsStartupEvent implements CommandLineRunner, Ordered {

    private DWContainerContext containerContext;
    private ApplicationArguments applicationArguments;

    public OnLoadMethodsStartupEvent(DWContainerContext containerContext,
            ApplicationArguments applicationArguments) {
        this.containerContext = containerContext;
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

        this.containerContext.invokeDWOnloadMethods();
    }

    @Override
    public int getOrder() {
        // Order 1 runs this after mq init (0) and before the quartz runners (100).
        return 1;
    }
}
