/*
 * Holds one process instance: its id, the id and name of the process it runs, and an optional link
 * to a parent instance for subprocesses. Every field is fixed at construction except the status.
 */
package org.obrinix.workflow.api;

/**
 * A running, completed or aborted instance of a process.
 */
public class ProcessInstance {

	private final long processInstanceId;
	private final long processId;
	private final String processName;
	/**
	 * A Long, so null can mark an instance with no parent; toString adds the parent part only when
	 * it is set.
	 */
	private final Long parentProcessInstanceId;
	/**
	 * The only field that can change, through setStatus.
	 */
	private String status;

	public ProcessInstance(long processInstanceId, long processId, String processName,
			Long parentProcessInstanceId, String status) {
		this.processInstanceId = processInstanceId;
		this.processId = processId;
		this.processName = processName;
		this.parentProcessInstanceId = parentProcessInstanceId;
		this.status = status;
	}

	public long getProcessInstanceId() {
		return processInstanceId;
	}

	public long getProcessId() {
		return processId;
	}

	public String getProcessName() {
		return processName;
	}

	/** The instance that started this one as its subprocess, or null. */
	public Long getParentProcessInstanceId() {
		return parentProcessInstanceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String toString() {
		return processName + " #" + processInstanceId + " " + status
				+ (parentProcessInstanceId == null ? "" : " (parent #" + parentProcessInstanceId + ")");
	}
}
