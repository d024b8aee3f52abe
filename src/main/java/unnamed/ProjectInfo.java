/*
 * Holds a project's name and state; toString renders them as project=NAME state=STATE.
 */
package unnamed;

/**
 * Name and state of a loaded project, as PROJECT LIST shows it.
 */
public final class ProjectInfo {
	public String name;
	public String state;

	public ProjectInfo(String name, String state) {
		this.name = name;
		this.state = state;
	}

	@Override
	public final String toString() {
		return "project=" + name + " state=" + state;
	}
}
