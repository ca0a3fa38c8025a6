/*
 * Starts one extra Quartz scheduler for each file named in the comma-separated
 * dap.multi-quartz.elements. Each scheduler is kept so that destroy can shut it down.
 */
package com.drarenor.app.schedule.quartz.multi;

import java.util.ArrayList;
import java.util.List;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * Schedulers beside the gateway's own: one for each Quartz properties file in dap.multi-quartz.elements.
 * 
 */
public class MultiQuartz implements DisposableBean {

    private Environment environment;
    private List<Scheduler> schedulers = new ArrayList<>();

    public MultiQuartz(Environment environment) {
        this.environment = environment;
    }

    public void startupElements() throws SchedulerException {
        for (String element : StringUtils.commaDelimitedListToStringArray(environment.getProperty("dap.multi-quartz.elements", ""))) {
            // Blank entries are skipped and names are trimmed: "quartz-a.properties,
            // ,quartz-b.properties" yields two schedulers, and an unset property yields none.
            if (StringUtils.hasText(element)) {
                Scheduler scheduler = new StdSchedulerFactory(element.trim()).getScheduler();
                // The scheduler is added before it is started, so one whose start fails is still
                // shut down by destroy.
                schedulers.add(scheduler);
                scheduler.start();
            }
        }
    }

    @Override
    public void destroy() throws SchedulerException {
        for (Scheduler scheduler : schedulers) {
            scheduler.shutdown();
        }
    }
}
