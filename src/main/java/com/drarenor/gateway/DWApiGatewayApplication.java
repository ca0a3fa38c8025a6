/*
 * Boot entry point for the gateway, used both as a standalone jar and as a WAR in an external
 * servlet container. Mongo auto-configuration is excluded, and extra configuration is loaded
 * through DWServerSpringResourceReader. It also logs the servlet context path once the embedded
 * web server is up.
 */
package com.drarenor.gateway;

import com.drarenor.gateway.spring.DWServerSpringResourceReader;

import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.boot.web.servlet.context.ServletWebServerInitializedEvent;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ImportResource;

@SpringBootApplication(exclude = {MongoAutoConfiguration.class, MongoDataAutoConfiguration.class})
@ImportResource(value = {"dwweb:platform.properties"}, reader = DWServerSpringResourceReader.class)
public class DWApiGatewayApplication extends SpringBootServletInitializer implements ApplicationListener<ServletWebServerInitializedEvent> {
	
	// SpringBootServletInitializer calls this only for WAR deployment. On that path main is not
	// run, so the pid file writer and the custom environment are not applied.
	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
		
		LoggerFactory.getLogger(DWApiGatewayApplication.class).info("DAP running in standalone tomcat...");
		
		return builder.sources(DWApiGatewayApplication.class);
	}
	
	public static void main( String[] args ) throws Exception {
        
		SpringApplication springApplication = new SpringApplication(DWApiGatewayApplication.class);
        // Writes the process id to this file, relative to the working directory.
        springApplication.addListeners(new ApplicationPidFileWriter("DWApiGatewayApplication.pid"));
        springApplication.setMainApplicationClass(DWApiGatewayApplication.class);
        // Must be set before run, because run builds the context from this environment.
        springApplication.setEnvironment(new DWApiGatewayEnvironment());
        springApplication.run(args);
    }

	@Override
	public void onApplicationEvent(ServletWebServerInitializedEvent event) {
		// Fires when an embedded servlet web server has initialized.
		System.out.println("contextPath = " + event.getApplicationContext().getServletContext().getContextPath());
	}
}
