package de.galvevel.ixvinix.entity.editinfo;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * @brief Request payload transferred to retrieve the edit info for a given batch job item.
 * 
 * The {@link ServerCommand} for which this POJO is used is {@link ServerCommand#BATCH_EDIT_INFO}.
 */
public class BatchEditInfoRequestPayload implements PayloadWithCommand {
  private Long batchId;

  /**
   * @brief Create an instance of the POJO for request payload pattern matching.
   */
  public BatchEditInfoRequestPayload() {
    // Defaults the ID to 0 rather than null, so an instance built this way never has a null
    // batchId; setBatchId can still store null.
    this(0L);
  }

  /**
   * @brief Create a request payload for the server command {@link ServerCommand#BATCH_EDIT_INFO} that
   * queries the edit info for a given {@link Batch} action.
   * @param batchId The ID of the {@link Batch} to query for.
   */
  public BatchEditInfoRequestPayload(Long batchId) {
    this.batchId = batchId;
  }

  /**
   * Always BATCH_EDIT_INFO, whatever batchId holds.
   */
  @Override
  public ServerCommand getCommandForPayload() {
    return ServerCommand.BATCH_EDIT_INFO;
  }

  public Long getBatchId() {
    return batchId;
  }

  public void setBatchId(Long batchId) {
    this.batchId = batchId;
  }

}
