/*
 * Plain holder describing the merge: the target app, the source apps merged into it, and a set of
 * config keys read per source app, which the tests show as appId, iamApToken and modules.
 * DWSourceAppAwareUtils stores one instance statically.
 */
package com.drarenor.app.merge;

import java.util.List;
import java.util.Set;

/**
 * 
 * 应用合并信息：目标应用及被合并的来源应用
 * 
 *
 */
public class DWAppMergedInfo {

	private DWSourceAppInfo targetAppInfo;

	private List<DWSourceAppInfo> sourceAppList;

	private Set<String> sourceAppAwareConfigKeyList;

	public DWSourceAppInfo getTargetAppInfo() {
		return targetAppInfo;
	}

	public void setTargetAppInfo(DWSourceAppInfo targetAppInfo) {
		this.targetAppInfo = targetAppInfo;
	}

	public List<DWSourceAppInfo> getSourceAppList() {
		return sourceAppList;
	}

	public void setSourceAppList(List<DWSourceAppInfo> sourceAppList) {
		this.sourceAppList = sourceAppList;
	}

	public Set<String> getSourceAppAwareConfigKeyList() {
		return sourceAppAwareConfigKeyList;
	}

	public void setSourceAppAwareConfigKeyList(Set<String> sourceAppAwareConfigKeyList) {
		this.sourceAppAwareConfigKeyList = sourceAppAwareConfigKeyList;
	}
}
