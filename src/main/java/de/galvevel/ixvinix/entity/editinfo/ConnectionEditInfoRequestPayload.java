/*
 * Request payload tagged with the CONNECTION_EDIT_INFO command; it holds no ID, only one public
 * string field.
 */
package de.galvevel.ixvinix.entity.editinfo;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

public class ConnectionEditInfoRequestPayload implements PayloadWithCommand {
  public String connectionEditInfoDummy;

  @Override
  public ServerCommand getCommandForPayload() {
    return ServerCommand.CONNECTION_EDIT_INFO;
  }

}
