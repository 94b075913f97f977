/*
 * A tree node with an id and a name, both of which the no-argument constructor leaves null.
 */
package de.ixvinix.entity.tree;

/**
 * @brief A node of the project tree.
 */
public class TreeElement {
  private Long id;
  private String name;

  /**
   * @brief Create an instance of the POJO for request payload pattern matching.
   */
  public TreeElement() {}

  public TreeElement(Long id, String name) {
    this.id = id;
    this.name = name;
  }
}
