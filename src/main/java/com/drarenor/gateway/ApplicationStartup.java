/*
 * Runs the other CommandLineRunner components in a fixed sequence, each with the single argument
 * "run". The injected list is sorted in place by getOrder, and the loop then calls each runner in
 * turn; the other runners ignore every call except this one.
 */
package com.drarenor.gateway;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.Ordered;

/**
 * Created to run all command line runners.<br/>
 * <br/>
 * Now only support CommandLineRunner components for boot application.<br/>
 * <br/>
 * 
 *
 */
public class ApplicationStartup implements CommandLineRunner, Ordered {

	private List<CommandLineRunner> runners;
	
	public ApplicationStartup(List<CommandLineRunner> runners) {
		this.runners = runners;
	}
	
	@Override
	public void run(String... args) throws Exception {
		
		// The sort is stable, so runners with equal order keep their list order. With the runners
		// shown here the sequence is mq init (0), onload methods (1), then the two quartz runners
		// (100). Components without Ordered go last.
		Collections.sort(this.runners, Comparator.comparingInt((runner) -> {
			if (runner instanceof Ordered) {
				return ((Ordered)runner).getOrder();
			}
			return Ordered.LOWEST_PRECEDENCE;
		}));
		
		Log log = LogFactory.getLog(ApplicationStartup.class);
		log.info(String.format("DAP-ApplicationStartup ready to run all command line runners(size=%s)...", this.runners.size()));
		int i = 0;
		for (CommandLineRunner runner : this.runners) {
			log.info(String.format("DAP-ApplicationStartup run seq=%s, runner class=%s", ++i, runner.getClass().getName()));
			
			// Any exception from a runner stops the loop, so later runners do not start.
			runner.run("run");
		}
		
	}
	
	@Override
	public int getOrder() {
		return 0;
	}
}
