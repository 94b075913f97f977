/*
 * Holds the SQL templates for the two views of a versioned table and fills their placeholders by
 * plain text replacement.
 */
package de.galvevel.ixvinix.deployment;

import java.util.Map;

/**
 * Table versioning: a table tv_NAME holds every version of its rows. Its primary key is the key
 * columns plus sqdv_version, which is 0 for the current row and counts the replaced and deleted
 * rows of a key upwards; sqdv_from is the time a row was written. The view vv_NAME shows the
 * current rows and takes inserts, updates and deletes through the triggers of
 * de.galvevel.h2.trigger; vd_NAME shows the replaced and deleted rows.
 */
public class SQDV {
	/**
	 * View of the current row of each key.
	 */
	public static final String vv_template = "CREATE OR REPLACE VIEW vv_${TABLE_NAME} AS SELECT\n\t  ${SQDV_PK_FIELD}${SQDV_USER_FIELD}sqdv_from\n"
			+ "FROM tv_${TABLE_NAME} WHERE sqdv_version = 0";

	/**
	 * View of the replaced and deleted rows.
	 */
	public static final String vd_template = "CREATE OR REPLACE VIEW vd_${TABLE_NAME} AS SELECT\n\t  ${SQDV_PK_FIELD}${SQDV_USER_FIELD}sqdv_version\n\t, sqdv_from\n"
			+ "FROM tv_${TABLE_NAME} WHERE sqdv_version > 0";

	private SQDV() {
	}

	/**
	 * Fills each ${KEY} of the template with its value.
	 */
	public static String getSql(String template, Map<String, String> values) {
		// Replaces every occurrence of each key, in map order; a placeholder with no entry stays
		// as it is. With TABLE_NAME person, vv_template starts with CREATE OR REPLACE VIEW
		// vv_person. The field values join straight onto sqdv_from, so each must end with its own
		// comma.
		String sql = template;
		for (Map.Entry<String, String> entry : values.entrySet()) {
			sql = sql.replace("${" + entry.getKey() + "}", entry.getValue());
		}
		return sql;
	}
}
