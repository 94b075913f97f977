/*
 * Collects text entries into named lists, kept in the order their names first appear.
 */
package de.galvevel.ixvinix.deployment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of a deployment: named lists of text entries, such as "log" and "error".
 */
public class DeploySchemaResponsePayload {
	public static final String ERROR_LIST = "error";

	private Map<String, List<String>> lists = new LinkedHashMap<>();

	public void addToList(String name, String entry) {
		lists.computeIfAbsent(name, n -> new ArrayList<>()).add(entry);
	}

	public void addToErrorList(String entry) {
		addToList(ERROR_LIST, entry);
	}

	/**
	 * Returns an empty list for a name that has no entries.
	 */
	public List<String> getList(String name) {
		// The empty list returned for an unknown name can't be added to; add through addToList,
		// which creates the list on its first entry.
		return lists.getOrDefault(name, List.of());
	}
}
