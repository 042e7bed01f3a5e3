package org.obrinix.workflow.api;

/**
 * A task of a process definition, done by the actor it names.
 */
public class Task {

	private final String name;
	private final String actorId;

	public Task(String name, String actorId) {
		this.name = name;
		this.actorId = actorId;
	}

	public String getName() {
		return name;
	}

	public String getActorId() {
		return actorId;
	}

	public String toString() {
		// A null actor leaves just the name: "review" rather than "review (u1)".
		return name + (actorId == null ? "" : " (" + actorId + ")");
	}
}
