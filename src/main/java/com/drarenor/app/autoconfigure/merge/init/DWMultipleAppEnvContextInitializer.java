/*
 * Builds the app-merge description during environment post-processing and stores it with the
 * multiple-app flag through DWSourceAppAwareUtils.setAppMergedInfo. The target app's id and token
 * come from the appId and iamApToken properties. When dap.multiple-app-env is true, each entry
 * bound from dap.merged.apps is matched to the target app or becomes a new source app, and its
 * module names, suffixed conflict names and config keys are collected. Otherwise only the target
 * info and an empty source list are stored.
 */
package com.drarenor.app.autoconfigure.merge.init;

import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 
 * 初始化Application Context时，对多应用场景的应用合并信息进行处理
 * 
 *
 */
public class DWMultipleAppEnvContextInitializer implements EnvironmentPostProcessor, Ordered {

	public DWMultipleAppEnvContextInitializer() {}

	@Override
	public void postProcessEnvironment(ConfigurableEnvironment environment,
			SpringApplication application) {
		// 是否多应用运行模式
		boolean multipleAppEnv = Boolean.parseBoolean(environment.getProperty("dap.multiple-app-env"));
		// 宣告应用合并信息持有者
		DWAppMergedInfo mergedInfo = new DWAppMergedInfo();
		// 取得目标应用信息（需要合并至的应用）
		DWSourceAppInfo targetAppInfo = new DWSourceAppInfo();
		mergedInfo.setTargetAppInfo(targetAppInfo);
		// 目标应用ID及认证信息
		targetAppInfo.setAppId(environment.getProperty("appId"));
		targetAppInfo.setAppToken(environment.getProperty("iamApToken"));
		// 非目标应用清单（需要被合并）
		List<DWSourceAppInfo> otherSourceAppInfoList = new ArrayList<>();
		// In single-app mode this list stays empty.
		mergedInfo.setSourceAppList(otherSourceAppInfoList);
		// 多应用模式
		if(multipleAppEnv) {
			// 取得应用合并信息
			Map<String, Map<String,String>> mappingResult = Binder.get(environment).bind("dap.merged.apps", HashMap.class).orElseGet(()->createDefaultAppMergedInfoMap(targetAppInfo));
			// 构建多应用模式下配置项须按来源应用作为分区处理的配置项的key清单
			//默认把appId作为按来源应用作为分区处理配置项
			Set<String> sourceAppAwareConfigKeySet = new HashSet<>();
			// appId is always partitioned per source app; the loop also adds every key found in
			// any entry, e.g. an entry with iamApToken and modules adds both.
			sourceAppAwareConfigKeySet.add("appId");
			// 处理
			for (Map.Entry<String, Map<String, String>> entry : mappingResult.entrySet()) {
				// 应用信息
				DWSourceAppInfo appInfo = null;
				// 目标应用
				if(entry.getKey().equalsIgnoreCase(targetAppInfo.getAppId())) {
					// The match ignores case, so an entry keyed APP1 reuses the target object when
					// appId is app1; the target keeps its token from the iamApToken property.
					appInfo = targetAppInfo;
				}else {
					// 实例化应用信息
					appInfo = new DWSourceAppInfo();
					// 加入至非目标应用清单中
					otherSourceAppInfoList.add(appInfo);
					// 取得应用ID及应用认证信息
					appInfo.setAppId(entry.getKey());
					// Gives null when the entry has no iamApToken key.
					appInfo.setAppToken(entry.getValue().get("iamApToken"));
				}
				// 是否有合并的服务（module）清单
				if(entry.getValue().containsKey("modules")) {
					// 名称冲突的模块名称Map，key=模块名称(带来源应用ID后綴)，value为原始模块名称
					Map<String, String> conflictModuleNameMap = new HashMap<>();
					// 模块清单
					DWSourceAppInfo finalAppInfo = appInfo;
					// modules is split on commas, trimmed and collected into a set, so duplicates
					// collapse; for app app2, "order, user_app2" gives {order, user_app2}.
					appInfo.setMergedGroupNames(Arrays.stream(entry.getValue().get("modules").split(",")).map(String::trim)
							.map(module -> {
								// 来源应用ID后綴字串
								String conflictSuffix = "_" + finalAppInfo.getAppId();
								// The suffix check is case-sensitive, unlike the app-id match;
								// "user_app2" under app2 maps to "user" in the conflict map.
								if(module.endsWith(conflictSuffix)) {
									// 填入至名称冲突的模块名称Map
									conflictModuleNameMap.put(module, module.substring(0, module.length() - conflictSuffix.length()));
								}
								// Suffixed names stay in the merged set as written; the conflict
								// map only records the stripped name.
								return module;
							})
							.collect(Collectors.toSet()));
					// 更新名称冲突的模块名称Map
					appInfo.setConflictGroupNames(conflictModuleNameMap);
				}else {
					// 无合并模块（服务）名称
					appInfo.setMergedGroupNames(Collections.emptySet());
				}
				// 填入多应用模式下配置项须按来源应用作为分区处理的配置项的key清单
				sourceAppAwareConfigKeySet.addAll(entry.getValue().keySet());
			}
			// 更新多应用模式下配置项须按来源应用作为分区处理的配置项的key清单
			mergedInfo.setSourceAppAwareConfigKeyList(sourceAppAwareConfigKeySet);
		}
		// 保存至上下文中
		DWSourceAppAwareUtils.setAppMergedInfo(multipleAppEnv, mergedInfo);
	}

	/**
	 * 
	 * 创建默认应用合并配置Map
	 * @param target
	 * @return
	 */
	private HashMap<String, Map<String, String>> createDefaultAppMergedInfoMap(DWSourceAppInfo target) {
		HashMap<String, Map<String, String>> infoMap = new HashMap<>();
		// Used when dap.merged.apps binds to nothing: a single target-app entry whose modules
		// value "*" becomes the only merged group name.
		infoMap.put(target.getAppId(), Collections.singletonMap("modules", "*"));
		return infoMap;
	}

	@Override
	public int getOrder() {
		// Runs early among ordered environment post-processors; larger order values run after it.
		return Ordered.HIGHEST_PRECEDENCE + 11;
	}

}
