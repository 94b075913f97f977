package de.galvevel.ixvinix.entity.artifact;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * @brief POJO transferred as payload for delete-artifact requests.
 */
public class DeleteArtifactRequestPayload implements PayloadWithCommand {
  private Long artifactId;
  
  /**
   * Leaves artifactId null until setArtifactId is called.
   */
  protected DeleteArtifactRequestPayload() {}
  /**
   * @brief Create a DeleteArtifactRequestPayload instance.
   */
  public DeleteArtifactRequestPayload( Long artifactId) {
    super();
    this.artifactId = artifactId;
  }
  
  /**
   * @brief Get the {@link ServerCommand} for which this POJO is used as payload.
   */
  @Override
  public ServerCommand getCommandForPayload() {
    // Each payload class returns one fixed command, whatever artifactId holds.
    return ServerCommand.DELETE_ARTIFACT;
  }
  
  public Long getArtifactId() {
    return artifactId;
  }
  
  public void setArtifactId(Long artifactId) {
    this.artifactId = artifactId;
  }

}
