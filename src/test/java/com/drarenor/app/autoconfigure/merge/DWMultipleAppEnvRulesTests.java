/*
 * Checks how the multiple-app env initializer builds the merge info from properties, that the
 * starting listener produces the same info, and that the container processor returns beans it does
 * not handle as they are. Each test that reads the static info in DWSourceAppAwareUtils builds it
 * first, so no test relies on what another left there.
 */
package com.drarenor.app.autoconfigure.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.autoconfigure.merge.init.DWMultipleAppEnvContextInitializer;
import com.drarenor.app.autoconfigure.merge.listener.DWMultipleAppEnvApplicationStartingListener;
import com.drarenor.app.autoconfigure.merge.processor.AppPropertiesWrapperProcessor;
import com.drarenor.app.autoconfigure.merge.processor.DWSourceAppAwarePropertiesContainerBeanProcessor;
import com.drarenor.app.merge.AppFinalProperties;
import com.drarenor.app.merge.AppProperties;
import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.mock.env.MockEnvironment;

class DWMultipleAppEnvRulesTests {

	/**
	 * Base properties: target app id gw with token tokenA, plus the multiple-app flag as given.
	 */
	private static MockEnvironment environment(boolean multipleAppEnv) {
		return new MockEnvironment().withProperty("appId", "gw").withProperty("iamApToken", "tokenA")
				.withProperty("dap.multiple-app-env", String.valueOf(multipleAppEnv));
	}

	private static DWAppMergedInfo initialize(MockEnvironment environment) {
		// A null application is passed in, and the result is read back from the static holder
		// because the initializer does not return it.
		new DWMultipleAppEnvContextInitializer().postProcessEnvironment(environment, null);
		return DWSourceAppAwareUtils.getAppMergedInfo();
	}

	private static List<Object> describe(DWAppMergedInfo info) {
		// Flattens the info into a comparable list: the config key set, then the id, token, group
		// names and conflict map of each source app, and finally those of the target.
		List<Object> description = new ArrayList<>();
		description.add(info.getSourceAppAwareConfigKeyList());
		List<DWSourceAppInfo> apps = new ArrayList<>(info.getSourceAppList());
		apps.add(info.getTargetAppInfo());
		for (DWSourceAppInfo app : apps) {
			description.addAll(Arrays.asList(app.getAppId(), app.getAppToken(), app.getMergedGroupNames(), app.getConflictGroupNames()));
		}
		return description;
	}

	@Test
	void singleAppEnvHasNoSourceApp() {
		// A merged app is configured, yet with the flag false no source app is produced.
		DWAppMergedInfo info = initialize(environment(false).withProperty("dap.merged.apps.appB.modules", "orders"));
		assertFalse(DWSourceAppAwareUtils.isMultipleAppEnv());
		assertTrue(info.getSourceAppList().isEmpty());
	}

	@Test
	void withoutMergedAppsTheTargetMergesAllModules() {
		DWAppMergedInfo info = initialize(environment(true));
		// With no dap.merged.apps entries, the target's group names are just the wildcard *.
		assertEquals(Set.of("*"), info.getTargetAppInfo().getMergedGroupNames());
		assertTrue(info.getSourceAppList().isEmpty());
	}

	@Test
	void targetEntryFillsTheTargetWithItsConflictNames() {
		// The entry keyed by the target's own id gw adds no source app. Its modules are trimmed,
		// and users_gw, which ends with the target id, maps back to users.
		DWAppMergedInfo info = initialize(environment(true).withProperty("dap.merged.apps.gw.modules", "orders, users_gw "));
		assertTrue(info.getSourceAppList().isEmpty());
		assertEquals(Set.of("orders", "users_gw"), info.getTargetAppInfo().getMergedGroupNames());
		assertEquals(Map.of("users_gw", "users"), info.getTargetAppInfo().getConflictGroupNames());
	}

	@Test
	void listenerGivesTheInitializersResult() {
		MockEnvironment environment = environment(true).withProperty("dap.merged.apps.appB.iamApToken", "tokenB")
				.withProperty("dap.merged.apps.appB.modules", "orders, users_appB");
		List<Object> initialized = describe(initialize(environment));
		// The event gets a null source; the listener must rebuild equal info from the same
		// environment.
		new DWMultipleAppEnvApplicationStartingListener().onApplicationEvent(
				new ApplicationEnvironmentPreparedEvent(null, new SpringApplication(), new String[0], environment));
		assertEquals(initialized, describe(DWSourceAppAwareUtils.getAppMergedInfo()));
		assertEquals(Map.of("users_appB", "users"), DWSourceAppAwareUtils.getAppMergedInfo().getSourceAppList().get(0).getConflictGroupNames());
	}

	@Test
	void containerProcessorLeavesOtherClassesAsTheyAre() {
		DWSourceAppAwarePropertiesContainerBeanProcessor processor =
				new DWSourceAppAwarePropertiesContainerBeanProcessor(List.of(new AppPropertiesWrapperProcessor()));
		AppProperties subclass = new AppFinalProperties(new AppProperties());
		// An AppFinalProperties is already the wrapped type and a String is not properties at all,
		// so both come back as the very same object.
		assertSame(subclass, processor.postProcessBeforeInitialization(subclass, "subclass"));
		assertSame("other", processor.postProcessBeforeInitialization("other", "other"));
	}
}
