/*
 * Spring environment whose system-environment property source is always empty, so OS environment
 * variables never supply property values.
 */
package com.drarenor.gateway;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.env.StandardEnvironment;

public class DWApiGatewayEnvironment extends StandardEnvironment {

	/**
	 * Override to disable system environment properties
	 */
	@Override
	public Map<String, Object> getSystemEnvironment() {
		return new HashMap<>();
	}

}
