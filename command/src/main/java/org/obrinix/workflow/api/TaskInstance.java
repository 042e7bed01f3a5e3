/*
 * Holds one human task instance: fixed ids tying it to its process and process instance, its task
 * name and creation date, and an actor, status, completion percentage and status text that can all
 * change. A new instance starts READY; the task list copies its status into each row, and the
 * tests expect accept to set STARTED and release to bring back READY.
 */
package org.obrinix.workflow.api;

import java.util.Date;

/**
 * A task of a process instance, given to an actor.
 */
public class TaskInstance {

	/** Status: created and ready to be taken by its actor. */
	public static final int READY = 1;
	/** Status: taken by its actor. */
	public static final int STARTED = 2;
	/**
	 * Further status values; only READY and STARTED are shown or tested in the task list.
	 */
	public static final int DONE = 3;
	public static final int CANCELLED = 4;

	private final long taskInstanceId;
	private final long processId;
	private final String processName;
	private final long processInstanceId;
	private final String taskName;
	private final Date createDate;
	/**
	 * Unlike the ids, the actor may be changed after creation through setActorId.
	 */
	private String actorId;
	private int status = READY;
	/**
	 * Starts at 0 as an int field; nothing here checks its range, so callers must keep it between
	 * 0 and 100.
	 */
	private int completionPercentage;
	private String statusText;

	public TaskInstance(long taskInstanceId, long processId, String processName, long processInstanceId,
			String taskName, String actorId, Date createDate) {
		this.taskInstanceId = taskInstanceId;
		this.processId = processId;
		this.processName = processName;
		this.processInstanceId = processInstanceId;
		this.taskName = taskName;
		this.actorId = actorId;
		this.createDate = createDate;
	}

	public long getTaskInstanceId() {
		return taskInstanceId;
	}

	public long getProcessId() {
		return processId;
	}

	public String getProcessName() {
		return processName;
	}

	public long getProcessInstanceId() {
		return processInstanceId;
	}

	public String getTaskName() {
		return taskName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getActorId() {
		return actorId;
	}

	public void setActorId(String actorId) {
		this.actorId = actorId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCompletionPercentage() {
		return completionPercentage;
	}

	public void setCompletionPercentage(int completionPercentage) {
		this.completionPercentage = completionPercentage;
	}

	/** The status given by the actor who executed the task, or null. */
	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String toString() {
		return taskName + " #" + taskInstanceId + " of " + processName + " #" + processInstanceId + " for "
				+ actorId + ", status " + status + ", " + completionPercentage + "%";
	}
}
