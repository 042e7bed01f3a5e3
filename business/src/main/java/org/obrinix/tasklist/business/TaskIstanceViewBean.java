/*
 * Copies, once at construction, the fields of a TaskInstance that a row of the task list shows and
 * that its buttons post back as parameters. Because every field is a final copy, later changes to
 * the instance's status or actor do not show in a row until the list is built again.
 */
package org.obrinix.tasklist.business;

import org.obrinix.workflow.api.TaskInstance;

/**
 * A row of the task list: what it shows and what its buttons post back.
 */
public class TaskIstanceViewBean {

	private final long processId;
	private final long processInstanceId;
	private final String processName;
	private final String taskName;
	private final long taskInstanceId;
	/**
	 * The status the task instance had when the row was built, to compare with TaskInstance.READY
	 * and TaskInstance.STARTED.
	 */
	private final int status;

	public TaskIstanceViewBean(TaskInstance taskInstance) {
		processId = taskInstance.getProcessId();
		processInstanceId = taskInstance.getProcessInstanceId();
		processName = taskInstance.getProcessName();
		taskName = taskInstance.getTaskName();
		taskInstanceId = taskInstance.getTaskInstanceId();
		status = taskInstance.getStatus();
	}

	public long getProcessId() {
		return processId;
	}

	public long getProcessInstanceId() {
		return processInstanceId;
	}

	public String getProcessName() {
		return processName;
	}

	public String getTaskName() {
		return taskName;
	}

	public long getTaskInstanceId() {
		return taskInstanceId;
	}

	/** 1 ready to be taken, 2 started. */
	public int getStatus() {
		return status;
	}
}
