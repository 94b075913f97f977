/*
 * Pairs the id of a deployment instance with the project element it deploys. Both are set once in
 * the constructor and never change afterwards.
 */
package de.ixvinix.entity.deployment.context;

import de.galvevel.ixvinix.repository.dsproject.ProjectElement;

/**
 * @brief The deployment instance that a deployment runs as, and the project element it deploys.
 */
public class DeploymentContext {
  /**
   * Boxed Long, so it can be null; the constructor accepts whatever it is given.
   */
  private final Long deploymentInstanceId;
  private final ProjectElement projectElement;

  public DeploymentContext(Long deploymentInstanceId, ProjectElement projectElement) {
    this.deploymentInstanceId = deploymentInstanceId;
    this.projectElement = projectElement;
  }

  public Long getDeploymentInstanceId() {
    return deploymentInstanceId;
  }
}
