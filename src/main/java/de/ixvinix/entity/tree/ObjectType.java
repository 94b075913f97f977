/*
 * Lists the kinds of tree object that carry edit infos.
 */
package de.ixvinix.entity.tree;

/**
 * @brief The kinds of tree objects that have edit infos.
 */
public enum ObjectType {
  ARTIFACT, SHEET, ACTION, BATCH, CONNECTION
}
