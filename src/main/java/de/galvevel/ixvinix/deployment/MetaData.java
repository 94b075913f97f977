/*
 * Models database tables and columns read through JDBC metadata, then turns that model into SQL
 * text and repository files. Table.readColumnsMetadata fills a table's columns and primary key
 * positions by feeding metadata result sets through process. getDDL and getCommentDDL render
 * CREATE TABLE and COMMENT ON statements, with type names translated through a caller-supplied
 * map. persistTable wraps those statements, an object spec and optional rows from readData into a
 * Repository version entry and writes it to a .dsdb file. Tables whose lowercase name starts with
 * "tv_" read their data from a "vv_" view and are marked for table versioning.
 */
package de.galvevel.ixvinix.deployment;

import de.ixvinix.dsproxy.DsProxyConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MetaData {
	public static class Column {

		private String name;
		private String comment;
		private String type;
		private String defaultValue;
		private boolean nullFlag;
		private int size;

		public Column(String name, String type, String defaultValue, boolean nullFlag) {
			this.name = name;
			this.type = type;
			this.defaultValue = defaultValue;
			this.nullFlag = nullFlag;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		public boolean isNullFlag() {
			return nullFlag;
		}

		public void setNullFlag(boolean nullFlag) {
			this.nullFlag = nullFlag;
		}

		public void setSize(int colSize) {
			this.size = colSize;
		}

		public int getSize() {
			return size;
		}

		/**
		 * Builds one column clause; e.g. name "ID", type "VARCHAR", size 20, not nullable, no
		 * default, empty map gives "id VARCHAR(20) NOT NULL".
		 */
		public String getDDL(Map<String, String> typeMap) {
			StringBuilder sql = new StringBuilder();
			sql.append(name.toLowerCase()).append(" ");

			// Types without a map entry pass through unchanged.
			var mappedType = typeMap.get(type);
			if (mappedType == null) {
				mappedType = type;
			}
			sql.append(mappedType);
			// The length test uses the source type name, not the mapped one, so a mapped VARCHAR
			// still gets its size.
			if (isCharType()) {
				sql.append("(").append(size).append(")");
			}
			if (!nullFlag) {
				sql.append(" NOT NULL");
			}
			// The default is appended verbatim as the database reported it, with no quoting added
			// here.
			if (defaultValue != null) {
				sql.append(" DEFAULT ");
				sql.append(defaultValue);
			}
			return sql.toString();
		}

		private boolean isCharType() {
			return type.startsWith("VARCHAR") || type.startsWith("CHAR");
		}

	}

	public static class Table {
		private String name;
		private String comment;
		private ArrayList<Column> columns = new ArrayList<>();
		/**
		 * Maps a column name to its KEY_SEQ position in the primary key; getPKFields sorts by this
		 * value.
		 */
		private HashMap<String, Short> pks = new HashMap<>();

		public Table(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public ArrayList<Column> getColumns() {
			return columns;
		}

		public HashMap<String, Short> getPks() {
			return pks;
		}

		/**
		 * Emits the table comment first, then one statement per column; columns with a null
		 * comment yield "" from commentDDL and are skipped.
		 */
		public Vector<String> getCommentDDL() {
			var result = new Vector<String>();
			if (comment != null) {
				result.add(commentDDL("TABLE", getName().toLowerCase(), comment));
			}
			getColumns().stream().forEach(col -> {
				var s = commentDDL("COLUMN", getName().toLowerCase() + "." + col.getName().toLowerCase(),
						col.getComment());
				if (!s.isEmpty()) {
					result.add(s);
				}
			});
			return result;
		}

		/**
		 * E.g. table "T1" with columns a, b and key on a gives "CREATE TABLE t1(\n    a ...\n  , b
		 * ...\n  , PRIMARY KEY (a))"; genDDL supplies the trailing semicolon.
		 */
		public String getDDL(Map<String, String> typeMap) {
			StringBuilder code = new StringBuilder();
			code.append("CREATE TABLE ").append(getName().toLowerCase()).append("(\n    ");
			code.append(getColumns().stream().map(col -> col.getDDL(typeMap)).collect(Collectors.joining("\n  , ")));
			if (getPks().size() > 0) {
				code.append("\n  , PRIMARY KEY (").append(getPKFields().map(String::toLowerCase).collect(Collectors.joining(", "))).append(")");
			}
			code.append(")");
			return code.toString();
		}

		/**
		 * Produces the two SQDV template statements, then drops and recreates three INSTEAD OF
		 * triggers on the VV_ view; the drops come first so reruns do not fail on existing
		 * triggers.
		 */
		public List<String> genSQDVDDL() {
			var res = new Vector<String>();

			// E.g. "TV_ORDERS" becomes "orders", used in VV_, TI_, TU_ and TD_ names.
			var tableNameWop = getName().toLowerCase().replace("tv_", ""); // name without 'tv_'

			var values = new HashMap<String, String>();
			values.put("TABLE_NAME", tableNameWop);
			// Key fields whose names start with SQDV_ in any case are skipped, and every entry,
			// including the last, ends in "\n\t, "; e.g. keys ID(1), NR(2) give "ID\n\t, NR\n\t,
			// ".
			values.put("SQDV_PK_FIELD", getPKFields().filter(f -> !f.toUpperCase().startsWith("SQDV_")).map(f -> f + "\n\t, ").collect(Collectors.joining()));
			// User fields are non-SQDV columns absent from the key map; the lookup uses the column
			// name's exact case.
			values.put("SQDV_USER_FIELD",
					getColumns().stream().map(Column::getName).filter(f -> !f.toUpperCase().startsWith("SQDV_") && getPks().get(f) == null)
							.map(f -> f + "\n\t, ").collect(Collectors.joining()));
			res.add(SQDV.getSql(SQDV.vv_template, values));
			res.add(SQDV.getSql(SQDV.vd_template, values));

			res.add(String.format("DROP TRIGGER IF EXISTS TI_%s", tableNameWop));
			res.add(String.format("DROP TRIGGER IF EXISTS TU_%s", tableNameWop));
			res.add(String.format("DROP TRIGGER IF EXISTS TD_%s", tableNameWop));

			res.add(String.format("CREATE TRIGGER TI_%1$s INSTEAD OF INSERT ON VV_%1$s FOR EACH ROW CALL \"de.galvevel.h2.trigger.TxSqdvInsert\"",
					tableNameWop));
			res.add(String.format("CREATE TRIGGER TU_%1$s INSTEAD OF UPDATE ON VV_%1$s FOR EACH ROW CALL \"de.galvevel.h2.trigger.TxSqdvUpdate\"",
					tableNameWop));
			res.add(String.format("CREATE TRIGGER TD_%1$s INSTEAD OF DELETE ON VV_%1$s FOR EACH ROW CALL \"de.galvevel.h2.trigger.TxSqdvDelete\"",
					tableNameWop));

			return res;
		}

		/**
		 * Sorts key columns by KEY_SEQ so composite keys keep their declared order; e.g. {B=2,
		 * A=1} yields A, B.
		 */
		public Stream<String> getPKFields() {
			return pks.keySet().stream().sorted((a, b) -> Short.compare(pks.get(a), pks.get(b)));
		}

		/**
		 * Appends to the existing lists without clearing, so a second call duplicates columns; a
		 * null column pattern selects every column of the table.
		 */
		public void readColumnsMetadata(DsProxyConnection conn, String catalogName, String schemaName, String tableName) throws SQLException {
			try (var cols = conn.getMetaData().getColumns(catalogName, schemaName, tableName, null)) {
				process(cols, col -> {
					var colName = col.getString("COLUMN_NAME");
					var colType = col.getString("TYPE_NAME");
					var colSize = col.getInt("COLUMN_SIZE");
					var defaultValue = col.getString("COLUMN_DEF");
					var nullable = col.getInt("NULLABLE");
					// Only columnNullable counts as nullable; columnNullableUnknown leads getDDL
					// to emit NOT NULL.
					var nullFlag = DatabaseMetaData.columnNullable == nullable;

					var column = new Column(colName, colType, defaultValue, nullFlag);
					column.setSize(colSize);
					getColumns().add(column);
				});
			}
			try (var pks = conn.getMetaData().getPrimaryKeys(catalogName, schemaName, tableName)) {
				process(pks, pk -> this.getPks().put(pk.getString("COLUMN_NAME"), pk.getShort("KEY_SEQ")));
			}
		}

		/**
		 * Selects every non-sqdv_ column in lowercase and returns null when the query yields no
		 * rows, so callers must handle null.
		 */
		public Repository.DataEntry readData(DsProxyConnection conn) throws Exception {
			var header = columns.stream().map(c -> c.getName().toLowerCase()).filter(cn -> !cn.startsWith("sqdv_")).collect(Collectors.toList());
			String tableName = getName().toLowerCase();
			// E.g. "TV_ORDERS" reads from "vv_orders".
			if (tableName.startsWith("tv_")) {
				/* take data from view instead */
				tableName = "vv_" + getName().toLowerCase().replace("tv_", "");
			}

			var result = new Repository.DataEntry(tableName, header);

			// E.g. header [id, name] on t1 gives "SELECT id,name FROM t1".
			var sql = header.stream().collect(Collectors.joining(",", "SELECT ", " FROM " + tableName));
			boolean dataFound = false;
			try (var ps = conn.prepareStatement(sql); var rs = ps.executeQuery()) {
				while (rs.next()) {
					dataFound = true;
					var row = new Vector<String>();
					// Values are read by position as strings, so each row lines up with the header
					// order.
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.add(rs.getString(i));
					}
					result.addRow(row);
				}
			}
			if (dataFound) {
				return result;
			}
			return null;
		}
	}

	/**
	 * Like a Consumer but allowed to throw SQLException, which the metadata lambdas need.
	 */
	@FunctionalInterface
	public static interface ResultsetConsumer {
		public void accept(ResultSet rs) throws SQLException;
	}

	/**
	 * Doubles single quotes for the SQL literal; e.g. "it's" becomes 'it''s'.
	 */
	static String commentDDL(String type, String object, String comment) {
		if (comment == null) {
			return "";
		}
		var quotedComment = comment.replaceAll("'", "''");
		return String.format("COMMENT ON %s %s IS '%s'", type, object, quotedComment);
	}

	private ArrayList<Table> tables = new ArrayList<>();

	public ArrayList<Table> getTables() {
		return tables;
	}

	/**
	 * Each CREATE TABLE is followed by ";\n\n" and each comment statement by ";\n".
	 */
	public String genDDL(Map<String, String> typeMap) {
		StringBuilder code = new StringBuilder();
		this.getTables().forEach(table -> {
			code.append(table.getDDL(typeMap)).append(";\n\n");
			table.getCommentDDL().forEach(c -> {
				code.append(c).append(";\n");
			});
		});
		return code.toString();
	}

	/**
	 * Writes one file per table, none of them carrying row data.
	 */
	public void persist(String dirName, Map<String, String> typeMap) throws FileNotFoundException, IOException {
		for (var t : getTables()) {
			persistTable(dirName, typeMap, t, null);
		}
	}

	/**
	 * Creates the directory when absent, then writes one object entry of type "version" whose
	 * current entry holds the DDL, the comments and a table spec; at deploy time
	 * VersionEntry.deploy drops that table before running the statements.
	 */
	public void persistTable(String dirName, Map<String, String> typeMap, Table table, Repository.DataEntry dataEntry) throws FileNotFoundException, IOException {
		var dir = new File(dirName);
		if (!(dir.exists())) {
			dir.mkdirs();
		}
		// E.g. table "TV_ORDERS" goes to "tv_orders.dsdb" in dirName.
		var outfile = new File(dir, table.getName().toLowerCase() + ".dsdb");
		System.out.println("outfile=" + outfile.getName());
		var rep = new Repository();
		var ve = new Repository.VersionEntry();
		ve.setVersion("3.1.1");
		ve.addStatement(table.getDDL(typeMap));
		table.getCommentDDL().forEach(c -> {
			ve.addStatement(c);
		});
		var lowerName = table.getName().toLowerCase();
		ve.addObjectSpec(new Repository.ObjectSpec("table", lowerName));
		if (lowerName.startsWith("tv_")) {
			// Stores the bare lowercase name, so VersionEntry.deploy passes a null schema to
			// applyVersioning.
			ve.setTableVersioning(lowerName);
		}
		if (dataEntry != null) {
			ve.addData(dataEntry);
		}

		var oe = new Repository.ObjectEntry();
		oe.setDeploymentType("version");
		oe.setCurrent(ve);
		rep.addObject(oe);
		rep.persist(outfile.getCanonicalPath());
	}

	/**
	 * Reads the result set to its end without closing it; callers close it in try-with-resources.
	 */
	public static void process(ResultSet rs, ResultsetConsumer sink) throws SQLException {
		while (rs.next()) {
			sink.accept(rs);
		}
	}
}
