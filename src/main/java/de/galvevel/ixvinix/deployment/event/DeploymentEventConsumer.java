/*
 * Turns each deployment event into a log record under one fixed logger.
 */
package de.galvevel.ixvinix.deployment.event;

import de.ixvinix.entity.deployment.context.DeploymentContext;

import java.util.logging.Logger;

/**
 * Takes the event messages of a deployment and logs them at FINE, tagged with the deployment
 * instance, under the logger of the deployment.
 */
public class DeploymentEventConsumer {
	private static final Logger LOGGER = Logger.getLogger("de.galvevel.ixvinix.deployment");

	private final DeploymentContext deploymentContext;

	public DeploymentEventConsumer(DeploymentContext deploymentContext) {
		this.deploymentContext = deploymentContext;
	}

	public void addEvent(String message) {
		// The message, and the instance id read from the context, are built only when FINE is
		// enabled.
		LOGGER.fine(() -> "Event of deployment " + deploymentContext.getDeploymentInstanceId() + ": " + message);
	}
}
