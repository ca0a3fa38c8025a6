/*
 * Static holder of the merge info and the multiple-app flag, both set together by
 * setAppMergedInfo, plus a per-thread source app id that decides which app getCurrentSourceAppInfo
 * answers.
 */
package com.drarenor.app.merge;

/**
 * 
 * 持有应用合并信息，及当前线程的来源应用
 * 
 *
 */
public class DWSourceAppAwareUtils {

	private static boolean multipleAppEnv;

	private static DWAppMergedInfo appMergedInfo;

	private static final ThreadLocal<String> CURRENT_SOURCE_APP_ID = new ThreadLocal<>();

	private DWSourceAppAwareUtils() {}

	public static void setAppMergedInfo(boolean multipleAppEnv, DWAppMergedInfo appMergedInfo) {
		DWSourceAppAwareUtils.multipleAppEnv = multipleAppEnv;
		DWSourceAppAwareUtils.appMergedInfo = appMergedInfo;
	}

	public static boolean isMultipleAppEnv() {
		return multipleAppEnv;
	}

	public static DWAppMergedInfo getAppMergedInfo() {
		return appMergedInfo;
	}

	/**
	 * 
	 * 设置当前线程的来源应用，null 为清除
	 * @param appId
	 */
	public static void setCurrentSourceAppId(String appId) {
		if (appId == null) {
			// Removing the entry, rather than storing null, lets later work on the same thread
			// fall back to the target app.
			CURRENT_SOURCE_APP_ID.remove();
		} else {
			CURRENT_SOURCE_APP_ID.set(appId);
		}
	}

	/**
	 * 
	 * 当前线程来源应用的信息，无来源应用时为目标应用的信息
	 * @return
	 */
	public static DWSourceAppInfo getCurrentSourceAppInfo() {
		String appId = CURRENT_SOURCE_APP_ID.get();
		// setAppMergedInfo must have run first. Ids match ignoring case, so a thread id APPB finds
		// appB. A null or unknown id matches nothing and yields the target app.
		return appMergedInfo.getSourceAppList().stream()
				.filter(appInfo -> appInfo.getAppId().equalsIgnoreCase(appId))
				.findFirst()
				.orElse(appMergedInfo.getTargetAppInfo());
	}
}
