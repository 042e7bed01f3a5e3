package org.obrinix.workflow.api;

/**
 * A task that starts an instance of another process, its subprocess.
 */
public class SubProcessTask extends Task {

	private final String subProcessName;

	public SubProcessTask(String name, String subProcessName) {
		// The actor is always null, so getActorId returns null for every subprocess task.
		super(name, null);
		this.subProcessName = subProcessName;
	}

	public String getSubProcessName() {
		return subProcessName;
	}

	public String toString() {
		return getName() + " -> " + subProcessName;
	}
}
