/*
 * Wraps an AppProperties. In multiple-app env the app id and token come from the current thread's
 * source app, or from the target app when none is set; otherwise the wrapped object's values are
 * returned.
 */
package com.drarenor.app.merge;

/**
 * 
 * 按来源应用作分区处理的应用配置：多应用模式下回答当前来源应用的ID及认证信息
 * 
 *
 */
public class AppFinalProperties extends AppProperties {

	private AppProperties properties;

	public AppFinalProperties(AppProperties properties) {
		this.properties = properties;
	}

	@Override
	public String getAppId() {
		if (DWSourceAppAwareUtils.isMultipleAppEnv()) {
			return DWSourceAppAwareUtils.getCurrentSourceAppInfo().getAppId();
		}
		return this.properties.getAppId();
	}

	@Override
	public String getIamApToken() {
		if (DWSourceAppAwareUtils.isMultipleAppEnv()) {
			return DWSourceAppAwareUtils.getCurrentSourceAppInfo().getAppToken();
		}
		return this.properties.getIamApToken();
	}
}
