package de.galvevel.ixvinix.serverinterface;

/**
 * The commands of the ixvinix server; each request payload names the one it is sent for.
 */
public enum ServerCommand {
	/** Deploys the repository content of the payload with its options. */
	DEPLOY_SCHEMA,
	/** Reads the deployment instances of a project. */
	READ_DEPLOYMENT_INSTANCES_BY_PROJECT,
	/** Reads the events of a deployment instance. */
	READ_DEPLOYMENT_INSTANCE_EVENTS,
	/** Reads the edit infos of an object of a given type. */
	EDIT_INFOS,
	/** Reads the edit info of an action. */
	ACTION_EDIT_INFO,
	/** Reads the edit info of a batch job. */
	BATCH_EDIT_INFO,
	/** Reads the edit info of a sheet. */
	SHEET_EDIT_INFO,
	/** Reads the edit info of the connections. */
	CONNECTION_EDIT_INFO,
	/** Reads an artifact as it was at an edit time. */
	READ_ARTIFACT_BY_EDIT_TIME,
	/** Reads the connections. */
	READ_CONNECTIONS,
	/** Deletes a sheet. */
	DELETE_SHEET,
	/** Deletes an artifact. */
	DELETE_ARTIFACT,
	/** Saves a tree element. */
	SAVE_TREE_ELEMENT
}
