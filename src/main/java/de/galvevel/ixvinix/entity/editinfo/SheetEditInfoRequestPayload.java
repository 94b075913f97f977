package de.galvevel.ixvinix.entity.editinfo;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * @brief Request payload transferred to retrieve the edit info for a given sheet item.
 * 
 * The {@link ServerCommand} for which this POJO is used is {@link ServerCommand#SHEET_EDIT_INFO}.
 */
public class SheetEditInfoRequestPayload implements PayloadWithCommand {
  private Long sheetId;

  /**
   * @brief Create an instance of the POJO for request payload pattern matching.
   */
  public SheetEditInfoRequestPayload() {
    // Defaults the ID to 0 rather than null, so an instance built this way never has a null
    // sheetId; setSheetId can still store null.
    this(0L);
  }

  /**
   * @brief Create a request payload for the server command {@link ServerCommand#SHEET_EDIT_INFO} that
   * queries the edit info for a given {@link Sheet} item.
   * @param sheetId The ID of the {@link Sheet} to query for.
   */
  public SheetEditInfoRequestPayload(Long sheetId) {
    this.sheetId = sheetId;
  }

  /**
   * Always SHEET_EDIT_INFO, whatever sheetId holds.
   */
  @Override
  public ServerCommand getCommandForPayload() {
    return ServerCommand.SHEET_EDIT_INFO;
  }

  public Long getSheetId() {
    return sheetId;
  }

  public void setSheetId(Long sheetId) {
    this.sheetId = sheetId;
  }

}
