/*
 * Carries the project id for a request that reads deployment instances by project, and reports
 * READ_DEPLOYMENT_INSTANCES_BY_PROJECT as the command the payload belongs to.
 */
package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * Payload for the read_deployment_instances_by_project command<br>
 * Please see {@link ServerCommand#READ_DEPLOYMENT_INSTANCES_BY_PROJECT} for details.
 *
 */
public class ReadDIsByProjectRequestPayload implements PayloadWithCommand {

	private Long projectId;

	/**
	 * Leaves projectId null until setProjectId is called.
	 */
	protected ReadDIsByProjectRequestPayload() {
	}

	public ReadDIsByProjectRequestPayload(Long projectId) {
		this.projectId = projectId;
	}

	@Override
	public ServerCommand getCommandForPayload() {
		return ServerCommand.READ_DEPLOYMENT_INSTANCES_BY_PROJECT;
	}

	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}
}
