/*
 * Declares the write side of the engine: starting and aborting process instances, moving human
 * tasks through start, progress, execution and rejection, and reading and writing variables kept
 * per process instance (global) or per task. Many task operations come in pairs that name the task
 * either by name or by id, and ByActor forms also name the actor.
 */
package org.obrinix.workflow.api;

/**
 * Controls process instances, tasks and their variables.
 */
public interface IControlAPI {

	void abort(long processInstanceId);

	void restart(long processInstanceId, ModifiedMessage[] modifiedMessages);

	void stopOnAutomaticTask(long processInstanceId, boolean stop);

	/**
	 * The tests pass null for vars.
	 */
	void executeTask(long processInstanceId, String taskName, Variable[] vars);

	void executeTask(long processInstanceId, long taskId, Variable[] vars);

	void executeTaskByActor(String actor, long processInstanceId, String taskName, Variable[] vars);

	void executeTaskByActor(String actor, long processInstanceId, long taskId, Variable[] vars);

	void executeTaskWithStatus(long processInstanceId, String taskName, String taskStatus, Variable[] vars);

	void executeTaskWithStatus(long processInstanceId, long taskId, String taskStatus, Variable[] vars);

	Variable getGlobalVariable(long processInstanceId, String variableName);

	Variable[] getGlobalVariables(long processInstanceId);

	void linkProcesses(long firstProcessInstanceId, long secondProcessInstanceId);

	void setGlobalVariable(long processInstanceId, String variableName, Object variableValue);

	void setGlobalVariables(long processInstanceId, Variable[] variables);

	/**
	 * Returns the id of the new process instance; the tests drive that instance with executeTask
	 * and getTaskVariable.
	 */
	Long startByProcessName(String processName);

	/**
	 * A task variable is found by process instance, task name and variable name; the task list's
	 * form values are stored and read under the name "taskformvalues", and the tests expect null
	 * when nothing has been saved.
	 */
	Variable getTaskVariable(long processInstanceId, String taskName, String variableName);

	Variable[] getTaskVariables(long processInstanceId, String taskName);

	void setTaskVariable(long processInstanceId, String taskName, String variableName, Object variableValue);

	void setTaskVariables(long processInstanceId, String taskName, Variable[] variables);

	Long startByProcessName(String processName, Variable[] vars);

	void advanceTaskCompletion(long processInstanceId, long taskId, int completionPercentage);

	void advanceTaskCompletion(long processInstanceId, String taskName, int completionPercentage);

	void advanceTaskCompletionByActor(String actorId, long processInstanceId, long taskId, int completionPercentage);

	void advanceTaskCompletionByActor(String actorId, long processInstanceId, String taskName, int completionPercentage);

	void startTask(long processInstanceId, long taskId, Variable[] vars);

	void startTask(long processInstanceId, String taskName, Variable[] vars);

	void startTaskByActor(String actor, long processInstanceId, long taskId, Variable[] vars);

	void startTaskByActor(String actor, long processInstanceId, String taskName, Variable[] vars);

	void rejectTask(long processInstanceId, long taskId);

	void rejectTaskByActor(String actorId, long processInstanceId, long taskId);
}
