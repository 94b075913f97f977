package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.json.JsonMapper;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

import org.hjson.HjsonOptions;
import org.hjson.JsonValue;
import org.hjson.Stringify;

/**
 * Content of one .dsdb file: the object entries it deploys, stored as Hjson.
 */
public class Repository {
	public static class ObjectEntry {
		Integer dsdbFormat = 1; /* format version of the dsdb file */
		String deploymentType = "current";
		VersionEntry current;
		List<VersionEntry> versions = new ArrayList<>();

		public VersionEntry getCurrent() {
			return current;
		}

		public void setCurrent(VersionEntry ve) {
			current = ve;
		}

		public String getDeploymentType() {
			return deploymentType;
		}

		public void setDeploymentType(String deploymentType) {
			this.deploymentType = deploymentType;
		}

		/* deploys the object, optionally processing its version history, and returns
		 * the current object's version, provided any update was effectuated */
		public String deploy(Deployer deployer, String oldVersion) throws Exception {
			if (oldVersion == null) {
				/* new deployment, always deploy current version */
				current.deploy(deployer);
				return current.getVersion();
			}

			/* object is already present in the database, so we need to deploy according to "deploymentType" */
			if ("current".equals(deploymentType)) {
				/* version check, if our current version is newer than the one in the database */
				if (current.compareToVersion(oldVersion) > 0) {
					current.deploy(deployer);
					return current.getVersion();
				}
			} else if ("always".equals(deploymentType)) {
				/* always deploy the current object, regardless of its version */
				current.deploy(deployer);
				return current.getVersion();
			} else if ("version".equals(deploymentType)) {
				/* updates the object according to the version history list */
				if (versions == null || versions.size() == 0) {
					/* we don't have any version history, fallback to "current" mode */
					if (current.compareToVersion(oldVersion) > 0) {
						current.deploy(deployer);
						return current.getVersion();
					}
				} else {
					// is the target object in place, which could be modified by this deployment-instance-object?
					if (!targetObjectExists(deployer)) {
						current.deploy(deployer);
						return current.getVersion();
					} else { /* yes, update the target object from the version history */
						return deployNewer(deployer, oldVersion);
					}
				}
			}
			// Reached when no update was needed or deploymentType is unrecognised. Null means
			// nothing was deployed.
			return null;
		}

		boolean targetObjectExists(Deployer deployer) throws Exception {
			if (current == null) {
				return false; // without a current entry there is nothing to check against
			}
			List<ObjectSpec> specs = current.getOptionalDrop();
			if (specs == null || specs.isEmpty()) {
				/* we don't check, so assume the object exists and let the version history manage deployment */
				return true;
			}
			for (var spec : specs) {
				if (!deployer.exists(spec)) {
					/* optionalDrop specified object does not exist */
					return false;
				}
			}
			return true;
		}

		/* internal object function to deploy only newer versions */
		public String deployNewer(Deployer deployer, String oldVersion) throws Exception {
			/* sort the version history ascending */
			var sortedList = versions.stream().sorted((a, b) -> a.compareToVersion(b.getVersion())).collect(Collectors.toList());
			boolean somethingDeployed = false;
			for (var ve : sortedList) {
				// Only versions strictly newer than oldVersion run. With history 1, 2, 3 and
				// oldVersion "2", only 3 is deployed.
				if (ve.compareToVersion(oldVersion) > 0) {
					/* the list element is newer than version of the object in db, deploy it */
					ve.deploy(deployer);
					somethingDeployed = true;
				}
			}
			if (somethingDeployed) {
				/* the method's caller (i.e. deploy) needs to persist the object's version,
				 * so we return the current.version to enable it */
				return current.getVersion();
			}
			return null;
		}

		public void addVersion(VersionEntry ve) {
			if (versions == null) {
				versions = new Vector<Repository.VersionEntry>();
			}
			versions.add(ve);
		}

		public void setVersions(List<VersionEntry> versions) {
			this.versions = versions;
		}

		public List<VersionEntry> getVersions() {
			return versions;
		}

		public Integer getDsdbFormat() {
			return dsdbFormat;
		}
	}

	public static class VersionEntry {
		/**
		 * Entries without an explicit version compare as "0".
		 */
		String version = "0";
		List<ObjectSpec> optionalDrop;
		List<String> statements;
		List<ObjectSpecStatement> statementsIfNotExists;
		String tableVersioning;
		List<DataEntry> data;

		public List<ObjectSpec> getOptionalDrop() {
			return optionalDrop;
		}

		public void setOptionalDrop(List<ObjectSpec> optionalDrop) {
			this.optionalDrop = optionalDrop;
		}

		public List<String> getStatements() {
			return statements;
		}

		public void setStatements(List<String> statements) {
			this.statements = statements;
		}

		public List<ObjectSpecStatement> getStatementsIfNotExists() {
			return statementsIfNotExists;
		}

		public void setStatementsIfNotExists(List<ObjectSpecStatement> statementsIfNotExists) {
			this.statementsIfNotExists = statementsIfNotExists;
		}

		public String getTableVersioning() {
			return tableVersioning;
		}

		public List<DataEntry> getData() {
			return data;
		}

		public void setData(List<DataEntry> data) {
			this.data = data;
		}

		public void addObjectSpec(ObjectSpec ds) {
			if (optionalDrop == null) {
				optionalDrop = new Vector<ObjectSpec>();
			}
			optionalDrop.add(ds);
		}

		/**
		 * The order matters. Objects are dropped first so the CREATE statements succeed.
		 * Conditional statements run next, then versioning, and data is inserted last, once the
		 * tables exist.
		 */
		public void deploy(Deployer deployer) throws Exception {
			if (optionalDrop != null) {
				for (var dropSpec : optionalDrop) {
					deployer.dropObject(dropSpec);
				}
			}
			if (statements != null) {
				for (var stmnt : statements) {
					deployer.executeStatement(null, stmnt);
				}
			}
			if (statementsIfNotExists != null) {
				for (var ds : statementsIfNotExists) {
					// Existence is checked once per group, before any of its statements run.
					if (!deployer.exists(ds)) {
						for (var stmnt : ds.getStatements()) {
							deployer.executeStatement(null, stmnt);
						}
					}
				}
			}
			if (tableVersioning != null) {
				// Splits at the first dot only: "s.tv_x" gives schema "s" and table "tv_x". A name
				// without a dot gets a null schema.
				String[] parts = tableVersioning.split("\\.", 2);
				if (parts.length == 1) {
					deployer.applyVersioning(null, tableVersioning);
				} else {
					deployer.applyVersioning(parts[0], parts[1]);
				}
			}
			if (data != null) {
				for (var de : data) {
					deployer.insertData(de);
				}
			}
		}

		public void addStatement(String s) {
			if (statements == null) {
				statements = new Vector<>();
			}
			statements.add(s);
		}

		public void addStatementIfNotExists(ObjectSpec obj, String s) {
			if (statementsIfNotExists == null) {
				statementsIfNotExists = new Vector<>();
			}
			// Statements for the same type and object are grouped into one entry. Equality
			// compares only type and object.
			for (var o : statementsIfNotExists) {
				if (o.equals(obj)) {
					o.getStatements().add(s);
					return;
				}
			}
			var o = new Repository.ObjectSpecStatement(obj.getType(), obj.getObject(), new Vector<>());
			o.getStatements().add(s);
			statementsIfNotExists.add(o);
		}

		public void addData(DataEntry d) {
			if (data == null) {
				data = new Vector<>();
			}
			data.add(d);
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		/**
		 * @param oldVersion
		 * @return
		 *     a negative integer if this instance is less than the specified version<br>
		 *     zero if they are equal<br>
		 *     or a positive integer if this instance is greater than the specified version
		 */
		public int compareToVersion(String oldVersion) {
			var myVersion = new Version(version);
			var otherVersion = new Version(oldVersion);
			return myVersion.compareTo(otherVersion);
		}

		public void setTableVersioning(String sqdv) {
			this.tableVersioning = sqdv;
		}
	}

	public static class DataEntry {
		String target;
		List<String> columns;
		List<List<String>> rows;

		public DataEntry(String targetName, List<String> columnNames) {
			target = targetName;
			columns = columnNames;
			rows = new Vector<>();
		}

		public void addRow(List<String> v) {
			rows.add(v);
		}

		public DataEntry() {
		}

		public List<String> getColumns() {
			return columns;
		}

		public String getTarget() {
			return target;
		}

		public List<List<String>> getRows() {
			return rows;
		}

	}

	public static class ObjectSpec {
		String type;
		String object;

		public ObjectSpec() {
		}

		public ObjectSpec(String objType, String objName) {
			this.type = objType;
			this.object = objName;
		}

		public String getType() {
			return type;
		}

		public String getObject() {
			return object;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof ObjectSpec)) {
				return false;
			}
			var other = (ObjectSpec) o;
			return Objects.equals(this.getType(), other.getType())
					&& Objects.equals(this.getObject(), other.getObject());
		}

	}

	public static class ObjectSpecStatement extends ObjectSpec {
		List<String> statements;

		public ObjectSpecStatement() {
		}

		public ObjectSpecStatement(String objType, String objName, List<String> stmts) {
			super(objType, objName);
			statements = stmts;
		}

		public List<String> getStatements() {
			return statements;
		}
	}

	public List<ObjectEntry> objectList = new LinkedList<>();

	public void persist(String filename) throws IOException {
		try (FileOutputStream fso = new FileOutputStream(filename)) {
			persist(fso);
		}
	}

	/**
	 * Serialises to JSON first, then re-emits it as Hjson. Closing the writer also closes fso.
	 */
	public void persist(OutputStream fso) throws IOException {
		var json = JsonMapper.toJson(this);
		var jv = JsonValue.readHjson(json);
		var opts = new HjsonOptions();
		try (Writer wr = new OutputStreamWriter(fso)) {
			jv.writeTo(wr, opts);
		}
	}

	public static Repository read(Reader reader) throws IOException {
		var jv = JsonValue.readHjson(reader);
		var jvString = jv.toString(Stringify.PLAIN);
		// Every ${object_schema} placeholder is removed before mapping: "a${object_schema}b"
		// becomes "ab".
		jvString = jvString.replaceAll("\\$\\{object_schema}", "");
		return JsonMapper.objectMapper().readValue(jvString, Repository.class);
	}

	public static Repository read(String filename) throws IOException {
		try (var reader = new FileReader(filename)) {
			return read(reader);
		}
	}

	/**
	 * Entries are added by reference, and this repository is returned for chaining.
	 */
	public Repository append(Repository repToAdd) {
		for (var e : repToAdd.objectList) {
			this.addObject(e);
		}
		return this;
	}

	public void addObject(ObjectEntry oe) {
		objectList.add(oe);
	}

	/**
	 * Every entry is deployed against the same oldVersion, even after one has returned a version.
	 * The result is null if none was deployed.
	 */
	public String deploy(Deployer deployer, String oldVersion) throws Exception {
		String deployedVersion = null;
		for (var e : objectList) {
			var version = e.deploy(deployer, oldVersion);
			if (deployedVersion == null) {
				/* keep the first version that was actually deployed */
				deployedVersion = version;
			}
		}
		return deployedVersion;
	}
}
