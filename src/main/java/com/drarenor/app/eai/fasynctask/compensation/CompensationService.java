/*
 * Resends the stored result of each fasync task whose status is not DONE to that task's reply
 * queue, on one background thread. startUp schedules compensate with a fixed delay. Each round
 * reads the pending rows, sends each result and marks its row DONE. destroy stops the thread.
 */
package com.drarenor.app.eai.fasynctask.compensation;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 补偿服务：将未送达（status 非 DONE）的 fasync task 结果送至其回复队列
 * 
 */
public class CompensationService implements DisposableBean {
    private static Log log = LogFactory.getLog(CompensationService.class);
    private JdbcTemplate jdbcTemplate;
    private AmqpTemplate amqpTemplate;
    private Environment environment;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public CompensationService(JdbcTemplate jdbcTemplate, AmqpTemplate amqpTemplate, Environment environment) {
        this.jdbcTemplate = jdbcTemplate;
        this.amqpTemplate = amqpTemplate;
        this.environment = environment;
    }

    public void startUp() {
        // The default is 60000 ms. The first round runs at once, and each later round starts that
        // long after the previous one ends.
        long interval = environment.getProperty("dap.compensation.interval", Long.class, 60000L);
        executor.scheduleWithFixedDelay(this::compensate, 0, interval, TimeUnit.MILLISECONDS);
    }

    private void compensate() {
        // The outer catch keeps the schedule alive, because an exception escaping a
        // scheduleWithFixedDelay task cancels all later rounds.
        try {
            for (Map<String, Object> task : jdbcTemplate.queryForList(
                    "SELECT id, reply_queue, result FROM dw_fasync_task WHERE status IS NULL OR status <> 'DONE'")) {
                try {
                    amqpTemplate.convertAndSend((String) task.get("reply_queue"), task.get("result"));
                    // The row is marked DONE only after the send succeeds, so a failed send leaves
                    // it for the next round. If this update fails instead, the message has already
                    // gone out and will be sent again.
                    jdbcTemplate.update("UPDATE dw_fasync_task SET status = 'DONE' WHERE id = ?", task.get("id"));
                } catch (AmqpException e) {
                    log.error("[compensation] send of fasync task " + task.get("id") + " failed", e);
                }
            }
        } catch (RuntimeException e) {
            log.error("[compensation] round failed", e);
        }
    }

    @Override
    public void destroy() {
        executor.shutdownNow();
    }
}
