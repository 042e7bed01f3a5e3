/*
 * Turns each control call on a process instance into a command that the engine given to the
 * constructor runs. Each method picks a fixed command name, puts its arguments into a new HashMap
 * under named keys, wraps both in a CmdObject and passes it to executeCmdObject. Calls that return
 * data cast the engine's reply to ResultObject and cast its payload to the declared return type;
 * the others ignore the reply. The engine is the only state kept between calls, and every call
 * builds a fresh map, so calls here do not depend on one another's order.
 */
package org.obrinix.workflow.command;

import java.util.HashMap;
import java.util.Map;

import org.obrinix.workflow.api.IControlAPI;
import org.obrinix.workflow.api.ModifiedMessage;
import org.obrinix.workflow.api.Variable;

/**
 * Command-based implementation of {@link IControlAPI}.
 * 
 * Produces a {@link org.obrinix.workflow.command.CmdObject CmdObject} by
 * assembling the parameters passed in by the API call, and then executes the
 * CmdObject.
 */
public class CMDControlAPI implements IControlAPI {

  /**
   * Engine that runs every command this class builds. It is set only by the constructor, and if it
   * is null, each method throws a NullPointerException at its executeCmdObject call.
   */
  private ICommandBasedProcessEngine engine = null;

  /**
   * Constructor.
   * 
   * @param engine
   *          A {@link ICommandBasedProcessEngine ICommandBasedProcessEngine}
   *          implementation.
   */
  public CMDControlAPI(ICommandBasedProcessEngine engine) {
    this.engine = engine;
  }

  /**
   * Primitive arguments are autoboxed when stored. For example, abort(42) sends the command name
   * ABORT with a map holding one entry, a Long 42 under processInstanceId.
   */
  public void abort(long processInstanceId) {
    String method = "ABORT";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  /**
   * The modifiedMessages array is stored as the same array reference the caller passed, and a null
   * array is stored as a null map value.
   */
  public void restart(long processInstanceId, ModifiedMessage[] modifiedMessages) {
    String method = "RESTART";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("modifiedMessages", modifiedMessages);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void stopOnAutomaticTask(long processInstanceId, boolean stop) {
    String method = "STOP_ON_AUTOMATIC_TASK";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    // The boolean is autoboxed to Boolean and stored under the key stopFlag, which differs from
    // the parameter name stop.
    paramMap.put("stopFlag", stop);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  /**
   * The two executeTask overloads differ only in how the task is named. A String selects
   * EXECUTE_TASK_BY_TASK_NAME with the key taskName, and a long selects EXECUTE_TASK_BY_TASK_ID
   * with the key taskId. Java picks the overload from the static type of the second argument, so
   * executeTask(7, 3, vars) widens 3 to long and sends a task id.
   */
  public void executeTask(long processInstanceId, String taskName, Variable[] vars) {
    String method = "EXECUTE_TASK_BY_TASK_NAME";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void executeTask(long processInstanceId, long taskId, Variable[] vars) {
    String method = "EXECUTE_TASK_BY_TASK_ID";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskId", taskId);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void executeTaskByActor(String actor, long processInstanceId, String taskName,
      Variable[] vars) {
    String method = "EXECUTE_TASK_BY_ACTOR_AND_TASK_NAME";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    // The actor is stored under the key actor here and in startTaskByActor, but under actorId in
    // advanceTaskCompletionByActor and rejectTaskByActor.
    paramMap.put("actor", actor);
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void executeTaskByActor(String actor, long processInstanceId, long taskId, Variable[] vars) {
    String method = "EXECUTE_TASK_BY_ACTOR_AND_TASK_ID";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("actor", actor);
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskId", taskId);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  /**
   * The taskStatus string is passed through as given, with no check against any set of values.
   */
  public void executeTaskWithStatus(long processInstanceId, String taskName, String taskStatus,
      Variable[] vars) {
    String method = "EXECUTE_TASK_WITH_STATUS_BY_TASK_NAME";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("taskStatus", taskStatus);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void executeTaskWithStatus(long processInstanceId, long taskId, String taskStatus,
      Variable[] vars) {
    String method = "EXECUTE_TASK_WITH_STATUS_BY_TASK_ID";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskId", taskId);
    paramMap.put("taskStatus", taskStatus);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  /**
   * The reply is cast to ResultObject and its payload to Variable. A payload of any other type
   * raises ClassCastException at that cast.
   */
  public Variable getGlobalVariable(long processInstanceId, String variableName) {
    String method = "GET_GLOBAL_VARIABLE";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("variableName", variableName);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
    return (Variable) resultObject.getResult();
  }

  public Variable[] getGlobalVariables(long processInstanceId) {
    String method = "GET_GLOBAL_VARIABLES";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
    // This cast succeeds only if the payload really is a Variable[] or null. An Object[] whose
    // elements are Variables would still throw ClassCastException.
    return (Variable[]) resultObject.getResult();
  }

  /**
   * The two instance ids go under separate keys, so argument order matters: swapping them sends
   * different map contents.
   */
  public void linkProcesses(long firstProcessInstanceId, long secondProcessInstanceId) {
    String method = "LINK_PROCESSES";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("firstProcessInstanceId", firstProcessInstanceId);
    paramMap.put("secondProcessInstanceId", secondProcessInstanceId);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  /**
   * The value is stored as an untyped Object, unlike setGlobalVariables, which takes Variable
   * objects. A null value is kept in the map as a null entry.
   */
  public void setGlobalVariable(long processInstanceId, String variableName, Object variableValue) {
    String method = "SET_GLOBAL_VARIABLE";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("variableName", variableName);
    paramMap.put("variableValue", variableValue);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void setGlobalVariables(long processInstanceId, Variable[] variables) {
    String method = "SET_GLOBAL_VARIABLES";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("variables", variables);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public Long startByProcessName(String processName) {
    String method = "START_BY_PROCESS_NAME";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processName", processName);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
    // A null reply from the engine is returned as null rather than raising an exception, so
    // callers get a null Long. A non-null reply with a null payload also yields null.
    if (resultObject == null)
      return null;
    // The payload must be a Long; an Integer payload would make this cast throw
    // ClassCastException.
    return (Long) resultObject.getResult();
  }

  public Variable getTaskVariable(long processInstanceId, String taskName, String variableName) {
    String method = "GET_TASK_VARIABLE";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("variableName", variableName);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
    return (Variable) resultObject.getResult();
  }

  public Variable[] getTaskVariables(long processInstanceId, String taskName) {
    String method = "GET_TASK_VARIABLES";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
    return (Variable[]) resultObject.getResult();
  }

  public void setTaskVariable(long processInstanceId, String taskName, String variableName,
      Object variableValue) {
    String method = "SET_TASK_VARIABLE";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("variableName", variableName);
    paramMap.put("variableValue", variableValue);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void setTaskVariables(long processInstanceId, String taskName, Variable[] variables) {
    String method = "SET_TASK_VARIABLES";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("variables", variables);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public Long startByProcessName(String processName, Variable[] vars) {
    String method = "START_BY_PROCESS_NAME_AND_VARIABLES";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processName", processName);
    // The task commands store their variables under the key vars, but this command uses the key
    // variables, as setGlobalVariables and setTaskVariables do.
    paramMap.put("variables", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
    if (resultObject == null)
      return null;
    return (Long) resultObject.getResult();
  }

  /**
   * The four advanceTaskCompletion variants choose their command name from two options: task id or
   * task name, and with or without an actor. For example, an actor plus a String name gives
   * ADVANCE_TASK_COMPLETION_BY_ACTOR_AND_TASK_NAME.
   */
  public void advanceTaskCompletion(long processInstanceId, long taskId, int completionPercentage) {
    String method = "ADVANCE_TASK_COMPLETION_BY_TASK_ID";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskId", taskId);
    // The int is autoboxed to Integer. No range check is made, so values such as -5 or 150 reach
    // the engine unchanged.
    paramMap.put("completionPercentage", completionPercentage);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void advanceTaskCompletion(long processInstanceId, String taskName, int completionPercentage) {
    String method = "ADVANCE_TASK_COMPLETION_BY_TASK_NAME";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("completionPercentage", completionPercentage);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void advanceTaskCompletionByActor(String actorId, long processInstanceId, long taskId,
      int completionPercentage) {
    String method = "ADVANCE_TASK_COMPLETION_BY_ACTOR_AND_TASK_ID";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("actorId", actorId);
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskId", taskId);
    paramMap.put("completionPercentage", completionPercentage);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void advanceTaskCompletionByActor(String actorId, long processInstanceId, String taskName,
      int completionPercentage) {
    String method = "ADVANCE_TASK_COMPLETION_BY_ACTOR_AND_TASK_NAME";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("actorId", actorId);
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("completionPercentage", completionPercentage);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  /**
   * startTask uses the same keys and overloads as executeTask and differs only in the command
   * names START_TASK_BY_TASK_ID and START_TASK_BY_TASK_NAME.
   */
  public void startTask(long processInstanceId, long taskId, Variable[] vars) {
    String method = "START_TASK_BY_TASK_ID";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskId", taskId);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void startTask(long processInstanceId, String taskName, Variable[] vars) {
    String method = "START_TASK_BY_TASK_NAME";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void startTaskByActor(String actor, long processInstanceId, long taskId, Variable[] vars) {
    String method = "START_TASK_BY_ACTOR_AND_TASK_ID";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    // Entries are put in a different order than in executeTaskByActor. This has no effect, since a
    // HashMap keeps no insertion order.
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskId", taskId);
    paramMap.put("actor", actor);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void startTaskByActor(String actor, long processInstanceId, String taskName,
      Variable[] vars) {
    String method = "START_TASK_BY_ACTOR_AND_TASK_NAME";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskName", taskName);
    paramMap.put("actor", actor);
    paramMap.put("vars", vars);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  /**
   * Rejection is offered here only by task id, and it carries no variables.
   */
  public void rejectTask(long processInstanceId, long taskId) {
    String method = "REJECT_TASK_BY_TASK_ID";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskId", taskId);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void rejectTaskByActor(String actorId, long processInstanceId, long taskId) {
    String method = "REJECT_TASK_BY_ACTOR_AND_TASK_ID";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    // The actor goes under actorId, as in the advanceTaskCompletionByActor methods.
    paramMap.put("actorId", actorId);
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("taskId", taskId);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

}
