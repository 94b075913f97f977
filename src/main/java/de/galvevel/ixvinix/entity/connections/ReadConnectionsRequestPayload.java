package de.galvevel.ixvinix.entity.connections;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * @brief POJO transferred as payload for reading connections requests.
 */
public class ReadConnectionsRequestPayload implements PayloadWithCommand {

  /**
   * @brief Create a ReadConnectionsRequestPayload instance.
   */
  public ReadConnectionsRequestPayload() {
    // Carries no fields; the request is identified only by the READ_CONNECTIONS command it
    // returns.
    super();
  }

  /**
   * @brief Get the {@link ServerCommand} for which this POJO is used as payload.
   */
  @Override
  public ServerCommand getCommandForPayload() {
    return ServerCommand.READ_CONNECTIONS;
  }

}
