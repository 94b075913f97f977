/*
 * Builds project elements for deployments. The private constructor leaves it a holder of static
 * methods only.
 */
package de.ixvinix.entity.project;

import de.galvevel.ixvinix.repository.dsproject.ProjectElement;

/**
 * @brief Creates the project elements that deployments run for.
 */
public class DeploymentElementFactory {

  private DeploymentElementFactory() {}

  /**
   * @brief A project element that stands for a deployment without a project, such as a script's.
   */
  public static ProjectElement dummy(String name) {
    // The element carries only the given name.
    return new ProjectElement(name);
  }
}
