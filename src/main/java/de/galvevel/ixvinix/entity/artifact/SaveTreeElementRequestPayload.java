package de.galvevel.ixvinix.entity.artifact;

import de.ixvinix.entity.tree.TreeElement;
import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * @brief POJO transferred as payload for save-tree-element requests.
 */
public class SaveTreeElementRequestPayload implements PayloadWithCommand {
  private TreeElement treeElement;

  /**
   * Leaves treeElement null; there is no setter, so only the public constructor can supply a
   * value.
   */
  protected SaveTreeElementRequestPayload() {}

  /**
   * @brief Create a SaveTreeElementRequestPayload instance.
   */
  public SaveTreeElementRequestPayload(TreeElement treeElement) {
    super();
    this.treeElement = treeElement;
  }

  public TreeElement getTreeElement() {
    return treeElement;
  }

  /**
   * @brief Get the {@link ServerCommand} for which this POJO is used as payload.
   */
  @Override
  public ServerCommand getCommandForPayload() {
    // Always SAVE_TREE_ELEMENT, even when treeElement is null.
    return ServerCommand.SAVE_TREE_ELEMENT;
  }

}
