package de.galvevel.ixvinix.entity.editinfo;

import de.ixvinix.entity.tree.ObjectType;
import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * @brief POJO transferred as payload for edit info retrieval requests.
 */
public class EditInfoRequestPayload implements PayloadWithCommand {
  private Long objectId;
  private ObjectType objectType;

  /**
   * Leaves both fields null; there are no setters, so only the two-argument constructor fills
   * them.
   */
  public EditInfoRequestPayload() {}

  public EditInfoRequestPayload(Long objectId, ObjectType objectType) {
    this.objectId = objectId;
    this.objectType = objectType;
  }

  /**
   * @brief Get the {@link ServerCommand} for which this POJO is used as payload.
   */
  @Override
  public ServerCommand getCommandForPayload() {
    // Always EDIT_INFOS; objectType, not the command, tells which kind of object objectId refers
    // to.
    return ServerCommand.EDIT_INFOS;
  }

  public Long getObjectId() {
    return objectId;
  }

  public ObjectType getObjectType() {
    return objectType;
  }
}
