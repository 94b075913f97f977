/*
 * Request payload that carries the serialized repository text with the deploy options and routes
 * to the DEPLOY_SCHEMA server command.
 */
package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

public class DeploySchemaRequestPayload extends DeployRequestPayload implements PayloadWithCommand {

	public DeploySchemaRequestPayload() {
		super();
	}

	public DeploySchemaRequestPayload(String content, DeployOptions deployOptions) {
		super(deployOptions);
		// content is a field inherited from DeployRequestPayload.
		this.content = content;
	}


	@Override
	public ServerCommand getCommandForPayload() {
		return ServerCommand.DEPLOY_SCHEMA;
	}

}
