/*
 * Runs a schema deployment from the command line. main parses the options, and
 * deploySchema(CommandLine) turns them into a DeployOptions map and reads the repository file
 * named by the single argument. It then either deploys locally or sends the serialized repository
 * to a server. The local path opens a DsProxyConnection by dbid, picks a Deployer by database
 * product name and wraps it for logging. It then resolves the starting version, deploys,
 * optionally records the new version and commits. Buffered log text and error entries come back in
 * a DeploySchemaResponsePayload, which is printed, and any error entry makes the exit status 1.
 */
package de.galvevel.ixvinix.deployment;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.entity.deployment.context.DeploymentContext;
import de.ixvinix.entity.project.DeploymentElementFactory;
import de.ixvinix.security.client.WebClient;
import de.ixvinix.security.client.WebClientDiscovery;
import de.ixvinix.security.properties.IxvinixProperties;
import de.galvevel.ixvinix.deployment.event.DeploymentEventConsumer;
import de.galvevel.ixvinix.json.JsonMapper;
import de.galvevel.ixvinix.repository.dsproject.ProjectElement;
import de.galvevel.ixvinix.serverinterface.ServerRequest;
import de.galvevel.ixvinix.serverinterface.ServerResponse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Command-line tool that deploys the objects of one parameter file into a schema. It works either
 * locally through a DsProxyConnection or through a ixvinix server. Exit status is 0 for success,
 * 1 if errors were reported, 22 for bad arguments and 23 for any other exception.
 */
public class DeploySchema {
	/**
	 * Option names double as keys in the map handed to DeployOptions, so the same constants are
	 * read back in deploySchema(Repository, DeployOptions, String).
	 */
	public static final String OPTION_URL = "url";
	public static final String OPTION_VERSION = "version";
	public static final String OPTION_DBID = "dbid";
	public static final String OPTION_TRY = "try";
	public static final String OPTION_MAINTAIN_VERSION = "maintain-version";
	public static final String OPTION_VERSION_KEY = "versionkey";
	public static final String OPTION_VERBOSE = "verbose";

	/**
	 * Default accessor in the versionfield:table:keyfield:keyvalue form, split on colons by
	 * versionFromKey and mergeIntoVersionTable.
	 */
	public static final String DEFAULT_VERSION_KEY = "version:vv_ixvinix_version:version_type:REPOSITORY";

	private static final String UTF_8 = StandardCharsets.UTF_8.name();
	/**
	 * Replaced by setupLogger on each local deployment; its contents become the single "log" entry
	 * of the response.
	 */
	private ByteArrayOutputStream log;
	private Logger logger;

	private final DeploymentEventConsumer deploymentEventConsumer;

	/**
	 * Must be set before setupLogger runs, because it decides the logger level there.
	 */
	private boolean verbose = false;

	/**
	 * Every deployer built in deploySchema shares this event consumer, whose context uses id 1 and
	 * a placeholder project element.
	 */
	public DeploySchema() {
		ProjectElement projectElement = DeploymentElementFactory.dummy("deploy schema script");

		DeploymentContext deploymentContext = new DeploymentContext(1L, projectElement);
		this.deploymentEventConsumer = new DeploymentEventConsumer(deploymentContext);
	}

	public static void main(String[] args) {
		CommandLine cl = new CommandLine("DeploySchema", "Deploys new or updated objects into a schema");

		cl.addOption(new CommandLine.Option(OPTION_VERSION, false)
				.addDescription("version of the existing schema")
				.addParam("0"));

		cl.addOption(new CommandLine.Option(OPTION_DBID, false)
				.addDescription(
						"DatabaseId as defined in keyfile; if this option is present it has Priority over dsurl")
				.addParam(null));

		cl.addOption(new CommandLine.Option(OPTION_URL, false)
				.addDescription("url of ixvinix-server to use for server side deployment")
				.addParam(null));

		cl.addOption(new CommandLine.Option(OPTION_TRY, false)
				.addDescription("just parse the parameter file and return resulting actions"));

		cl.addOption(new CommandLine.Option(OPTION_MAINTAIN_VERSION, false)
				.addDescription("merge version number for given key into version table"));

		cl.addOption(new CommandLine.Option(OPTION_VERSION_KEY, false)
				.addDescription(
						"accessor description for version in the form versionfield:table:keyfield:keyvalue like in\n"
								+ "select versionfield from table whre keyfield = keyvalue")
				.addParam(DEFAULT_VERSION_KEY));

		cl.addOption(new CommandLine.Option(OPTION_VERBOSE, false)
				.addDescription("event message are written to stdout. This option is for debugging purposes")
				.addParam("false"));

		try {
			cl.parse(args);
			// Only the parameter file may remain after option parsing; an IllegalArgumentException
			// from here or from parse prints the usage and exits with 22.
			if (cl.getArgs().length != 1) {
				throw new IllegalArgumentException("Exactly one parameter file argument is required");
			}

			IxvinixProperties.loadIxvinixProperties(null);

			DeploySchema deploy = new DeploySchema();
			int status = deploy.deploySchema(cl);
			// The status is 0, or 1 when the response held any error entry.
			System.exit(status);
		} catch (IllegalArgumentException iae) {
			System.err.println(iae.getMessage());
			System.err.println(cl.usage());
			System.exit(22);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(23);
		}
	}

	private static void putIfNotNull(Map<String, String> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	private static void putWithDefault(Map<String, String> map, String key, String value, String defaultValue) {
		// A null value falls back to the default, and a null default means the key is left out.
		putIfNotNull(map, key, (value != null) ? value : defaultValue);
	}

	/**
	 * Skips null or blank entries and appends a newline when one is missing, so each log block and
	 * error line ends on its own line.
	 */
	private void printNonEmpty(String entry) {
		if ((entry != null) && !entry.trim().isEmpty()) {
			if (!entry.endsWith("\n")) {
				entry += "\n";
			}

			System.out.print(entry);
		}
	}

	private int deploySchema(CommandLine cl) throws Exception {
		Map<String, String> optionMap = new HashMap<>();
		// A missing version becomes AUTO, which later reads the current version from the database.
		putWithDefault(optionMap, OPTION_VERSION, cl.getOptionValue(OPTION_VERSION), "AUTO");
		putIfNotNull(optionMap, OPTION_DBID, cl.getOptionValue(OPTION_DBID));
		// Flag options are stored as the strings true or false, which the local path compares with
		// "true".
		putIfNotNull(optionMap, OPTION_TRY, (cl.getOptionValue(OPTION_TRY) == null) ? "false" : "true");
		putIfNotNull(optionMap, OPTION_MAINTAIN_VERSION, (cl.getOptionValue(OPTION_MAINTAIN_VERSION) == null) ? "false" : "true");
		putWithDefault(optionMap, OPTION_VERSION_KEY, cl.getOptionValue(OPTION_VERSION_KEY), DEFAULT_VERSION_KEY);
		putIfNotNull(optionMap, OPTION_VERBOSE, (cl.getOptionValue(OPTION_VERBOSE) == null) ? "false" : "true");

		// Set here, before deploySchema(Repository, ...) calls setupLogger, so the logger level
		// picks it up.
		if (cl.getOptionValue(OPTION_VERBOSE) != null) {
			this.verbose = true;
		}

		String url = cl.getOptionValue(OPTION_URL);
		String filename = cl.getArgs()[0];
		DeployOptions deployOptions = new DeployOptions(optionMap);
		// The repository is read before the path is chosen, so a bad file fails the same way
		// locally and remotely.
		Repository rep = Repository.read(filename);

		int status = 0;

		DeploySchemaResponsePayload deployResponse;

		if (url == null) {
			// Without a url the deployment runs in this process, with no logger postfix.
			deployResponse = deploySchema(rep, deployOptions, null);
		} else {
			deployResponse = deploySchemaRest(url, rep, deployOptions);
		}

		if (deployResponse != null) {
			// Log text is printed before errors; each error entry sets status to 1, so an empty
			// error list keeps 0.
			for (String logEntry : deployResponse.getList("log")) {
				printNonEmpty(logEntry);
			}

			for (String logEntry : deployResponse.getList(DeploySchemaResponsePayload.ERROR_LIST)) {
				status = 1;
				printNonEmpty(logEntry);
			}
		}

		return status;
	}

	/**
	 * Creates a fresh buffer and attaches a handler that writes only the message text to it. A
	 * postfix gives a child logger name, for example "run1" gives
	 * de.galvevel.ixvinix.deployment.run1, and that name is returned for LogWrapDeployer.
	 */
	private String setupLogger(String postfix) {
		log = new ByteArrayOutputStream();

		String loggerName = "de.galvevel.ixvinix.deployment";

		if (postfix != null) {
			loggerName += "." + postfix;
		}

		logger = Logger.getLogger(loggerName);

		// nice logline one-linerized
		System.setProperty("java.util.logging.SimpleFormatter.format", "%5$s%n");
		SimpleFormatter fmt = new SimpleFormatter();
		Handler handler = new StreamHandler(log, fmt);
		// The handler accepts every level, so the logger level below is the only filter: FINE when
		// verbose, INFO otherwise.
		handler.setLevel(Level.ALL);

		logger.addHandler(handler);
		// Whatever is in the standard properties file, don't use it
		logger.setUseParentHandlers(false);

		if (this.verbose) {
			logger.setLevel(Level.FINE);
		} else {
			logger.setLevel(Level.INFO);
		}

		return loggerName;
	}

	/**
	 * Serializes the repository to UTF-8 text, sends it as JSON in a DEPLOY_SCHEMA request and
	 * returns the payload of the reply.
	 */
	private DeploySchemaResponsePayload deploySchemaRest(String url, Repository rep, DeployOptions deployOptions) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		rep.persist(bos);

		DeploySchemaRequestPayload payload = new DeploySchemaRequestPayload(bos.toString(UTF_8), deployOptions);
		ServerRequest serverRequest = new ServerRequest(payload);

		String requestString = JsonMapper.toJson(serverRequest);

		String bearer = null;
		WebClientDiscovery webClientFactory = new WebClientDiscovery();
		// Discovery gets a one-element list with the given url and no bearer.
		WebClient webClient = webClientFactory.getFirstWorkingRestUrl(List.of(url), bearer);
		// A failed HTTP call throws instead of producing an error list, so main exits with 23.
		if (!webClient.run(requestString)) {
			throw new Exception("Error during call of ixvinix server: " + webClient.getHttpStatusCode() + " " + webClient.getHttpResponse());
		}
		String response = webClient.getHttpResponse();
		ServerResponse serverResponse = ServerResponse.fromJson(response);
		// The payload may be absent when the server reported an error, which is why result is
		// created below when null.
		DeploySchemaResponsePayload result = serverResponse.getPayload(DeploySchemaResponsePayload.class);
		// Server-side errors are written to stderr and added as an error entry, so the run fails.
		if (serverResponse.hasErrorOnServerOccurred()) {
			System.err.println("Error on Server seen:");
			System.err.println("ErrorSource:" + serverResponse.getErrorSource());
			System.err.println("ErrorCode:" + serverResponse.getErrorCode());
			System.err.println("ErrorMessage:" + serverResponse.getErrorMessage());
			if (result == null) {
				result = new DeploySchemaResponsePayload();
			}
			result.addToErrorList("Fail: " + serverResponse.getErrorMessage());
		}
		return result;
	}

	/**
	 * Deploys against the connection named by the dbid option. Exceptions inside the try become
	 * "Fail: " entries instead of propagating, and the buffered log is added afterwards in every
	 * case.
	 */
	public DeploySchemaResponsePayload deploySchema(Repository rep, DeployOptions deployOptions, String postfix) throws Exception {
		String version = deployOptions.getOptionString(OPTION_VERSION);
		String dbid = deployOptions.getOptionString(OPTION_DBID);
		String tryRun = deployOptions.getOptionString(OPTION_TRY);
		String maintainVersion = deployOptions.getOptionString(OPTION_MAINTAIN_VERSION);
		String versionkey = deployOptions.getOptionString(OPTION_VERSION_KEY);

		DeploySchemaResponsePayload result = new DeploySchemaResponsePayload();

		String loggerName = setupLogger(postfix);

		DsProxyConnection dsConn = null;

		try {
			if (dbid == null) {
				// A missing dbid becomes an error entry instead of reaching main, so it gives exit
				// 1, not 22.
				throw new IllegalArgumentException("No dbid given");
			}

			dsConn = DsProxyConnection.createConnection(dbid);

			final String databaseProductName = dsConn.getDatabaseProductName();

			Deployer deployer;

			// With try set, a NullDeployer is used whatever the product; products other than H2,
			// Oracle and PostgreSQL get the DefaultDeployer.
			if ("true".equals(tryRun)) {
				deployer = new NullDeployer();
			} else if ("H2".equals(databaseProductName)) {
				deployer = new H2Deployer(dsConn, this.deploymentEventConsumer);
			} else if ("Oracle".equals(databaseProductName)) {
				deployer = new OracleDeployer(dsConn, this.deploymentEventConsumer);
			} else if ("PostgreSQL".equals(databaseProductName)) {
				deployer = new PostgresDeployer(dsConn, this.deploymentEventConsumer);
			} else {
				deployer = new DefaultDeployer(dsConn, this.deploymentEventConsumer);
			}

			// Only real deployers get setDryRun(false); the NullDeployer keeps whatever setting it
			// has.
			if (!"true".equals(tryRun)) {
				deployer.setDryRun(false);
			}

			// Deployment goes through this wrapper, which logs under the same logger name; commit
			// below is called on the inner deployer.
			Deployer logDeployer = new LogWrapDeployer(deployer, loggerName);

			String versionToUpdate;

			// AUTO reads the version from the database and FULL passes null. Any other text, such
			// as 3, is passed as given, and AUTO on an empty version table also yields null.
			if ("AUTO".equalsIgnoreCase(version)) {
				versionToUpdate = versionFromKey(dsConn, versionkey);
			} else {
				if ("FULL".equalsIgnoreCase(version)) {
					versionToUpdate = null;
				} else {
					versionToUpdate = version;
				}
			}

			logger.info(() -> "Upgrading from: " + versionToUpdate);

			String deployedVersion = rep.deploy(logDeployer, versionToUpdate);

			// A null result from rep.deploy is logged as nothing to do and leaves the version
			// table untouched.
			if (deployedVersion != null) {
				logger.info(() -> "Success: Upgraded to: " + deployedVersion);
				if ("true".equals(maintainVersion)) {
					mergeIntoVersionTable(dsConn, versionkey, deployedVersion);
				}
			} else {
				logger.info(() -> "Success: Nothing to be done");
			}
			// Commit is reached only when every step above succeeded; after an exception the
			// connection is closed without it.
			deployer.commit();
		} catch (Exception ex) {
			result.addToErrorList("Fail: " + ex.getMessage());
		} finally {
			if (dsConn != null) {
				dsConn.close();
			}
		}

		// Flush the buffer
		for (Handler h : logger.getHandlers()) {
			h.flush();
		}

		// The whole buffer becomes one log entry, which printNonEmpty prints as a single block.
		result.addToList("log", log.toString(UTF_8));

		return result;
	}

	/**
	 * The key has the form field:table:keyfield:keyvalue, and fewer than four parts throws. With
	 * the default key and unquoted simple names this yields SELECT version FROM
	 * vv_ixvinix_version WHERE version_type ='REPOSITORY'.
	 */
	private String versionFromKey(DsProxyConnection dsConn, String versionKey) throws Exception {
		// Splitting on colons means no part of the key may itself contain a colon.
		String[] fields = versionKey.split(":");
		String sql;
		// This statement only supplies the driver's enquote methods; the query runs on a new
		// statement in getCurrentVersion.
		try (Statement stmnt = dsConn.createStatement()) {
			sql = String.format("SELECT %s FROM %s WHERE %s =%s",
					qualifiedIdentifier(stmnt, fields[0]), qualifiedIdentifier(stmnt, fields[1]),
					qualifiedIdentifier(stmnt, fields[2]), stmnt.enquoteLiteral(fields[3]));
		}

		// The table name is passed only to make the error message clearer.
		return getCurrentVersion(dsConn, sql, fields[1]);
	}

	private static String qualifiedIdentifier(Statement stmnt, String name) throws SQLException {
		// Each dotted part is quoted on its own. With the default JDBC rules, myschema.my table
		// becomes myschema."my table", while simple names stay unquoted; the -1 limit keeps empty
		// parts for enquoteIdentifier to judge.
		String[] parts = name.split("\\.", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(stmnt.enquoteIdentifier(parts[i], false));
		}
		return sb.toString();
	}

	/**
	 * Returns the first column of the first row as text, or null when the query finds no row; SQL
	 * errors are rethrown with the table name as a hint.
	 */
	public String getCurrentVersion(DsProxyConnection dsConn, final String versionSelect, String tableName) throws Exception {

		try (Statement stmnt = dsConn.createStatement();
				ResultSet rs = stmnt.executeQuery(versionSelect);) {
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (SQLException e) {
			throw new Exception("Error selecting version. " + tableName + " exists?", e);
		}

		return null;
	}

	/**
	 * Replaces the version row by a delete followed by an insert, before deployer.commit runs.
	 * With the default key and version 5 this runs DELETE FROM vv_ixvinix_version WHERE
	 * version_type ='REPOSITORY' and then INSERT INTO vv_ixvinix_version (version_type, version)
	 * VALUES('REPOSITORY', '5').
	 */
	private void mergeIntoVersionTable(DsProxyConnection dsConn, String versionKey, String newVersion) throws Exception {
		// First arg is a field to set,
		// second a table name,
		// third a key acessor,
		// fourth a key value
		String[] fields = versionKey.split(":");

		try (Statement stmnt = dsConn.createStatement()) {

			// Try to delete existing
			String table = qualifiedIdentifier(stmnt, fields[1]);
			String keyField = qualifiedIdentifier(stmnt, fields[2]);
			String versionField = qualifiedIdentifier(stmnt, fields[0]);
			String keyValue = stmnt.enquoteLiteral(fields[3]);

			stmnt.executeUpdate(String.format("DELETE FROM %s WHERE %s =%s",
					table, keyField, keyValue));

			// Then insert
			stmnt.executeUpdate(String.format("INSERT INTO %s (%s, %s) VALUES(%s, %s)",
					table, keyField, versionField, keyValue, stmnt.enquoteLiteral(newVersion)));
		}
	}
}
