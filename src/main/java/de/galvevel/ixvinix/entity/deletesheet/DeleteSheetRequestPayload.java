package de.galvevel.ixvinix.entity.deletesheet;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * @brief POJO transferred as payload for delete-sheet requests.
 */
public class DeleteSheetRequestPayload implements PayloadWithCommand {
  /**
   * Package-private, so classes in this package can read and write sheetId without the accessors.
   */
  Long sheetId;

  /**
   * Leaves sheetId null until setSheetId is called.
   */
  public DeleteSheetRequestPayload() {}
  
  public DeleteSheetRequestPayload( Long sheetId ) {
    this.sheetId = sheetId;
  }
  
  /**
   * @brief Get the {@link ServerCommand} for which this POJO is used as payload.
   */
  @Override
  public ServerCommand getCommandForPayload() {
    return ServerCommand.DELETE_SHEET;
  }
  
  public Long getSheetId() {
    return sheetId;
  }
  
  public void setSheetId( Long sheetId ) {
    this.sheetId = sheetId;
  }
}
