/*
 * A value that holds only a name, fixed when it is made.
 */
package de.galvevel.ixvinix.repository.dsproject;

/**
 * An element of a project, known by its name.
 */
public class ProjectElement {
	private final String name;

	public ProjectElement(String name) {
		this.name = name;
	}
}
