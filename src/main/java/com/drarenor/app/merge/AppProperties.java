/*
 * Plain holder of an app id and its IAM token; AppFinalProperties overrides both getters.
 */
package com.drarenor.app.merge;

/**
 * 
 * 应用配置：应用ID及认证信息
 * 
 *
 */
public class AppProperties {

	private String appId;

	private String iamApToken;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getIamApToken() {
		return iamApToken;
	}

	public void setIamApToken(String iamApToken) {
		this.iamApToken = iamApToken;
	}
}
