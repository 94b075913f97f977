/*
 * Carries the id of one deployment instance for a request that reads its events, and reports
 * READ_DEPLOYMENT_INSTANCE_EVENTS as the command this payload belongs to.
 */
package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * Payload for the read_deployment_instance_events command<br>
 * Please see {@link ServerCommand#READ_DEPLOYMENT_INSTANCE_EVENTS} for details.
 *
 */
public class ReadDeploymentInstanceEventsRequestPayload implements PayloadWithCommand {

	private Long deploymentInstanceId;

	/**
	 * Leaves deploymentInstanceId null until setDeploymentInstanceId is called.
	 */
	protected ReadDeploymentInstanceEventsRequestPayload() {
	}

	public ReadDeploymentInstanceEventsRequestPayload(Long deploymentInstanceId) {
		this.deploymentInstanceId = deploymentInstanceId;
	}

	@Override
	public ServerCommand getCommandForPayload() {
		return ServerCommand.READ_DEPLOYMENT_INSTANCE_EVENTS;
	}

	public Long getDeploymentInstanceId() {
		return deploymentInstanceId;
	}

	public void setDeploymentInstanceId(Long deploymentInstanceId) {
		this.deploymentInstanceId = deploymentInstanceId;
	}

}
