/*
 * Boots the gateway through its main method on a random port, with an in-memory H2 database,
 * multiple-app env with appB merged, a 300 ms compensation interval and two extra Quartz
 * schedulers, then checks what startup left behind. A RabbitMQ broker must be running on
 * localhost. All tests share the one started context.
 */
package com.drarenor.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.drarenor.app.container.DWOnload;
import com.drarenor.app.eai.serviceinstance.ServiceInstanceService;
import com.drarenor.app.merge.AppFinalProperties;
import com.drarenor.app.merge.AppProperties;
import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;
import com.drarenor.app.schedule.leaderelection.LeaderElectionQuartz;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.UseMainMethod;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.env.MockEnvironment;

/**
 * The gateway started as its main method starts it, in multiple-app env, with a broker on localhost.
 */
@ExtendWith(OutputCaptureExtension.class)
@Import(DWApiGatewayApplicationTests.OnloadModule.class)
@SpringBootTest(useMainMethod = UseMainMethod.ALWAYS, webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
		"spring.datasource.url=jdbc:h2:mem:gateway-test", "iamApToken=tokenA", "dap.multiple-app-env=true",
		"dap.merged.apps.appB.iamApToken=tokenB", "dap.merged.apps.appB.modules=orders,users_appB",
		"dap.compensation.interval=300", "dap.multi-quartz.elements=quartz-a.properties,quartz-b.properties" })
class DWApiGatewayApplicationTests {

	// Imported bean with two @DWOnload methods and one unmarked method; calls records each
	// invocation.
	static class OnloadModule {
		List<String> calls = new ArrayList<>();

		@DWOnload
		void first() { calls.add("first"); }

		@DWOnload
		void second() { calls.add("second"); }

		void unmarked() { calls.add("unmarked"); }
	}

	@Autowired OnloadModule onloadModule;
	@Autowired AppProperties appProperties;
	@Autowired ServiceInstanceService serviceInstanceService;
	@Autowired JdbcTemplate jdbcTemplate;
	@Autowired AmqpAdmin amqpAdmin;
	@Autowired RabbitTemplate rabbitTemplate;
	@Autowired Scheduler scheduler;
	@LocalServerPort int port;

	@BeforeAll
	static void deleteQueuesOfEarlierRuns() {
		CachingConnectionFactory connectionFactory = new CachingConnectionFactory("localhost");
		new RabbitAdmin(connectionFactory).deleteQueue("dw-api-gateway");
		new RabbitAdmin(connectionFactory).deleteQueue("appB");
		connectionFactory.destroy();
	}

	@Test
	void applicationStartupRunsTheSixEventsByOrder(CapturedOutput output) {
		// Keeps the simple class name after the last dot of each startup log line. Each pair is
		// compared as a set because the order within a pair is not checked.
		List<String> events = output.getAll().lines().filter(line -> line.contains("DAP-ApplicationStartup run seq="))
				.map(line -> line.substring(line.lastIndexOf('.') + 1)).toList();
		assertEquals(6, events.size());
		assertEquals(List.of(Set.of("DWMqStartupEvent", "CompensationStartUpEvent"),
				Set.of("ServiceInstanceStartUpEvent", "OnLoadMethodsStartupEvent"),
				Set.of("DWQuartzStartupEvent", "DWMultiQuartzStartupEvent")),
				List.of(Set.copyOf(events.subList(0, 2)), Set.copyOf(events.subList(2, 4)), Set.copyOf(events.subList(4, 6))));
	}

	@Test
	void mergedInformationOfTheStartedApplication() {
		DWAppMergedInfo info = DWSourceAppAwareUtils.getAppMergedInfo();
		assertTrue(DWSourceAppAwareUtils.isMultipleAppEnv());
		assertEquals("dw-api-gateway", info.getTargetAppInfo().getAppId());
		assertEquals(1, info.getSourceAppList().size());
		DWSourceAppInfo source = info.getSourceAppList().get(0);
		assertEquals(List.of("appB", "tokenB"), List.of(source.getAppId(), source.getAppToken()));
		assertEquals(Set.of("orders", "users_appB"), source.getMergedGroupNames());
		assertEquals(Map.of("users_appB", "users"), source.getConflictGroupNames());
		// The target id dw-api-gateway is not among the test properties. The appB entries give one
		// source app, whose users_appB module maps back to users.
		assertEquals(Set.of("appId", "iamApToken", "modules"), info.getSourceAppAwareConfigKeyList());
	}

	@Test
	void appPropertiesAnswerTheCurrentSourceApp() {
		assertInstanceOf(AppFinalProperties.class, appProperties);
		// While appB is selected, the getters return appB's id and token. Clearing with null
		// returns the target's values and leaves this thread clean for later tests.
		DWSourceAppAwareUtils.setCurrentSourceAppId("appB");
		assertEquals(List.of("appB", "tokenB"), List.of(appProperties.getAppId(), appProperties.getIamApToken()));
		DWSourceAppAwareUtils.setCurrentSourceAppId(null);
		assertEquals(List.of("dw-api-gateway", "tokenA"), List.of(appProperties.getAppId(), appProperties.getIamApToken()));
	}

	@Test
	void serviceInstanceRegisteredOncePerApp() throws Exception {
		String sql = "SELECT app_id FROM dw_service_instance WHERE instance_url = ? ORDER BY app_id";
		// No context path is set, so the registered URL is host and port only. Ordering by app_id
		// puts appB before dw-api-gateway.
		String url = "http://" + InetAddress.getLocalHost().getHostName() + ":" + port;
		assertEquals(List.of("appB", "dw-api-gateway"), jdbcTemplate.queryForList(sql, String.class, url));
		// A second registration still leaves exactly one row per app.
		serviceInstanceService.startUp();
		assertEquals(List.of("appB", "dw-api-gateway"), jdbcTemplate.queryForList(sql, String.class, url));
	}

	@Test
	void queueDeclaredForEachApp() {
		// Both queues were deleted before startup, so their presence shows startup declared them
		// for the target and for appB.
		assertNotNull(amqpAdmin.getQueueProperties("dw-api-gateway"));
		assertNotNull(amqpAdmin.getQueueProperties("appB"));
	}

	@Test
	void compensationSendsUndeliveredResultsOnce() {
		// Purging first means only messages from this test are received.
		amqpAdmin.purgeQueue("appB", false);
		jdbcTemplate.update("INSERT INTO dw_fasync_task (id, reply_queue, result, status) VALUES (?, ?, ?, ?)", "t1", "appB", "late", "FAILED");
		jdbcTemplate.update("INSERT INTO dw_fasync_task (id, reply_queue, result, status) VALUES (?, ?, ?, ?)", "t2", "appB", "sent", "DONE");
		// t1 is not DONE and is sent within a few 300 ms rounds. t2 is already DONE and is never
		// sent. Once t1 is marked DONE, no round resends it during the next 1500 ms.
		assertEquals("late", rabbitTemplate.receiveAndConvert("appB", 5000));
		assertNull(rabbitTemplate.receiveAndConvert("appB", 1500));
		assertEquals("DONE", jdbcTemplate.queryForObject("SELECT status FROM dw_fasync_task WHERE id = 't1'", String.class));
	}

	@Test
	void onloadMethodsRunOnce() {
		// Sorting makes the check hold whichever marked method runs first. unmarked is never
		// called, and each marked method runs once.
		assertEquals(List.of("first", "second"), onloadModule.calls.stream().sorted().toList());
	}

	@Test
	void schedulersRunAfterPlainStart() throws Exception {
		// The main scheduler must be started and not in standby. elementA and elementB are the
		// names under which the two element schedulers are registered.
		assertTrue(scheduler.isStarted() && !scheduler.isInStandbyMode());
		assertTrue(SchedulerRepository.getInstance().lookup("elementA").isStarted());
		assertTrue(SchedulerRepository.getInstance().lookup("elementB").isStarted());
	}

	@Test
	void oneLeaderRunsItsSchedulerUntilItsLeaseExpires() throws Exception {
		// With a 900 ms lease each object tries every 300 ms. Both use the same H2 table, but each
		// has its own mock scheduler and random instance id.
		MockEnvironment environment = new MockEnvironment().withProperty("dap.leader-election-schedule.lease-time", "900");
		Scheduler first = mock(Scheduler.class);
		Scheduler second = mock(Scheduler.class);
		LeaderElectionQuartz leader = new LeaderElectionQuartz(first, jdbcTemplate, environment);
		LeaderElectionQuartz follower = new LeaderElectionQuartz(second, jdbcTemplate, environment);
		leader.electLeader();
		verify(first, timeout(3000)).start();
		follower.electLeader();
		// This covers four rounds while the leader keeps renewing, and the follower must not take
		// the lease.
		Thread.sleep(1200);
		verify(second, never()).start();
		// This stops the leader's renewals without standby. Once its lease expires, at most 900 ms
		// later, the follower's next attempt takes it and starts its scheduler.
		leader.destroy();
		verify(second, timeout(3000)).start();
		follower.destroy();
	}
}
