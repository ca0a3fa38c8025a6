/*
 * Plain holder for one app: its id, its token, its merged group names and a map of conflict group
 * names. In the tests, a module users_appB listed under appB maps to users, and a target with no
 * merged apps has the group names {*}.
 */
package com.drarenor.app.merge;

import java.util.Map;
import java.util.Set;

/**
 * 
 * 来源应用信息
 * 
 *
 */
public class DWSourceAppInfo {

	private String appId;

	private String appToken;

	private Set<String> mergedGroupNames;

	private Map<String, String> conflictGroupNames;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public Set<String> getMergedGroupNames() {
		return mergedGroupNames;
	}

	public void setMergedGroupNames(Set<String> mergedGroupNames) {
		this.mergedGroupNames = mergedGroupNames;
	}

	public Map<String, String> getConflictGroupNames() {
		return conflictGroupNames;
	}

	public void setConflictGroupNames(Map<String, String> conflictGroupNames) {
		this.conflictGroupNames = conflictGroupNames;
	}
}
