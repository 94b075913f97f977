package de.galvevel.ixvinix.entity.editinfo;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * @brief Request payload transferred to retrieve the edit info for a given action item.
 * 
 * The {@link ServerCommand} for which this POJO is used is {@link ServerCommand#ACTION_EDIT_INFO}.
 */
public class ActionEditInfoRequestPayload implements PayloadWithCommand {
  private Long actionId;

  /**
   * @brief Create an instance of the POJO for request payload pattern matching.
   */
  public ActionEditInfoRequestPayload() {
    // Defaults the ID to 0 rather than null, so an instance built this way never has a null
    // actionId; setActionId can still store null.
    this(0L);
  }

  /**
   * @brief Create a request payload for the server command {@link ServerCommand#ACTION_EDIT_INFO} that
   * queries the edit info for a given {@link Action} item.
   * @param actionId The ID of the {@link Action} to query for.
   */
  public ActionEditInfoRequestPayload(Long actionId) {
    this.actionId = actionId;
  }

  /**
   * Always ACTION_EDIT_INFO, whatever actionId holds.
   */
  @Override
  public ServerCommand getCommandForPayload() {
    return ServerCommand.ACTION_EDIT_INFO;
  }

  public Long getActionId() {
    return actionId;
  }

  public void setActionId(Long actionId) {
    this.actionId = actionId;
  }

}
