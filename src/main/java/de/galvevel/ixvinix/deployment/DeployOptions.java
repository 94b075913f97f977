/*
 * Wraps a string map of deployment options. The constructor copies the given map, so later changes
 * to the caller's map don't reach it.
 */
package de.galvevel.ixvinix.deployment;

import java.util.HashMap;
import java.util.Map;

/**
 * The options of one deployment as strings by name, as DeploySchema's command line gives them.
 */
public class DeployOptions {
	private Map<String, String> options = new HashMap<>();

	/**
	 * For JSON mapping only.
	 */
	protected DeployOptions() {
	}

	public DeployOptions(Map<String, String> options) {
		this.options = new HashMap<>(options);
	}

	/**
	 * Returns null for an option that is not set.
	 */
	public String getOptionString(String key) {
		return options.get(key);
	}
}
