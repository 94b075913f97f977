/*
 * Holds the content and options shared by deployment request payloads. Content has no setter here,
 * so a subclass or JSON mapping by field fills it.
 */
package de.galvevel.ixvinix.deployment;

/**
 * Base of the payloads that send a deployment to the server: the content to deploy and its
 * options.
 */
public abstract class DeployRequestPayload {
	protected String content;
	protected DeployOptions deployOptions;

	protected DeployRequestPayload() {
	}

	protected DeployRequestPayload(DeployOptions deployOptions) {
		this.deployOptions = deployOptions;
	}

	public String getContent() {
		return content;
	}

	public DeployOptions getDeployOptions() {
		return deployOptions;
	}
}
