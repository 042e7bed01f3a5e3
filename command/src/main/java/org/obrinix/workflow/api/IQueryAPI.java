/*
 * Declares the read side of the engine: process definitions by id, by name or by Process object,
 * their instances and subprocesses, human task definitions and the task instances made from them,
 * and graphs, status strings and properties. Lookups that may match many entries return arrays.
 * The task list uses getProcess(long) to find the process name in a form's path, and
 * getHumanTaskInstancesForActor to fill its rows.
 */
package org.obrinix.workflow.api;

import java.util.Date;
import javax.activation.DataHandler;

/**
 * Queries on the process definitions, process instances and task instances of the engine.
 */
public interface IQueryAPI {

	/**
	 * The three overloads name the process by id, by name or by a Process object.
	 */
	Task[] getHumanTask(long processId);

	Task[] getHumanTask(String processName);

	Task[] getHumanTask(Process process);

	TaskInstance[] getHumanTaskInstances(long processInstanceId);

	TaskInstance[] getHumanTaskInstances(long processInstanceId, String attributeName, String attributeValue);

	ProcessInstance[] getLinkedProcessInstances(long processInstanceId);

	/**
	 * FormDispatcher.findForm calls getName on the result at once, so any process id passed there
	 * must be known to the engine.
	 */
	Process getProcess(long processId);

	Process getProcess(String processName);

	String getProcessGraph(long processId);

	ProcessInstance getProcessInstanceById(long processInstanceId);

	String getProcessInstanceGraph(long processInstanceId);

	String getProcessInstanceStatus(long processInstanceId);

	ProcessInstance[] getProcessInstances();

	ProcessInstance[] getProcessInstances(long processId);

	ProcessInstance[] getProcessInstances(String processName);

	Process[] getProcesses();

	Process[] getProcessesByFilter(String attributeName, String attributeValue, boolean onlyStandalone);

	ProcessInstance[] getSubProcessInstances(long parentProcessInstanceId);

	Process[] getSubProcesses(long processId);

	Process[] getSubProcesses(String processName);

	String getTaskInstanceStatus(long processInstanceId, long taskInstanceId);

	String[] getHumanTaskOutgoingValues(String processName, String taskName);

	String[] getHumanTaskOutgoingValues(long processId, String taskName);

	Process[] getLatestDefinitionProcesses();

	Process[] getLatestDefinitionProcesses(boolean onlyStandalone);

	Process[] getLatestDefinitionProcessesByFilter(String attributeName, String attributeValue, boolean onlyStandalone);

	Process[] getProcesses(boolean onlyStandalone);

	SubProcessTask[] getSubprocessTasks(long processId);

	SubProcessTask[] getSubprocessTasks(String processName);

	SubProcessTask[] getSubprocessTasks(Process process);

	String[] getNextTasksNames(long processInstanceId);

	DataHandler getTaskDocumentation(String processName, String taskName);

	TaskInstance[] getGeneratedHumanTaskInstances(String processName, String taskName, Date createFrom, Date createTo, Date dueDateFrom, Date dueDateTo, int state, long processInstanceId);

	Task getHumanTask(long processId, String taskName);

	TaskInstance[] getGeneratedHumanTaskInstances();

	/**
	 * TaskFinder shows each entry returned here for the logged-in actor, narrowed only by its
	 * search fields.
	 */
	TaskInstance[] getHumanTaskInstancesForActor(String actorId);

	TaskInstance[] getHumanTaskInstancesForActorAndProcess(long processInstanceId, String actorId);

	Variable[] getProcessProperties(long processId);

	Variable[] getProcessProperties(String processName);

	TaskInstance[] getHumanTaskInstancesAssignedToActor(String actorId);

	TaskInstance[] getGeneratedHumanTaskInstances(long processInstanceId);
}
