package org.obrinix.workflow.api;

/**
 * A deployed process definition. Each deployment of a name has its own id and version.
 */
public class Process {

	/**
	 * Every field is final and there are no setters, so a Process never changes after
	 * construction.
	 */
	private final long processId;
	private final String name;
	private final int version;
	private final boolean standalone;

	public Process(long processId, String name, int version, boolean standalone) {
		this.processId = processId;
		this.name = name;
		this.version = version;
		this.standalone = standalone;
	}

	public long getProcessId() {
		return processId;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	/** Whether the process may be started by itself, not only as the subprocess of another. */
	public boolean isStandalone() {
		return standalone;
	}

	public String toString() {
		// For name "invoice", version 2 and id 17 this gives "invoice v2 (id 17)".
		return name + " v" + version + " (id " + processId + ")";
	}
}
