/*
 * Implements the IQueryAPI read operations by turning each query into a command for an
 * ICommandBasedProcessEngine. Each method names a command with a string id and puts its arguments
 * into a map under named keys. It wraps the id and map in a CmdObject, passes it to
 * executeCmdObject, and casts the reply to ResultObject. The ResultObject's result is then cast to
 * the interface's return type, except for task documentation, which is read from the attachments.
 * The only shared state is the engine passed to the constructor, so methods can be called in any
 * order. Overloads that take a Process reuse the matching id-based overload.
 */
package org.obrinix.workflow.command;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;

import org.obrinix.workflow.api.IQueryAPI;
import org.obrinix.workflow.api.Process;
import org.obrinix.workflow.api.ProcessInstance;
import org.obrinix.workflow.api.SubProcessTask;
import org.obrinix.workflow.api.Task;
import org.obrinix.workflow.api.TaskInstance;
import org.obrinix.workflow.api.Variable;

public class CMDQueryAPI implements IQueryAPI {

	/**
	 * Key for the process instance id in the getGeneratedHumanTaskInstances parameter maps. It
	 * holds the same text as the "processInstanceId" literal used by the other methods, so every
	 * command uses one key for that value.
	 */
	public static final String PROCESS_INSTANCE_ID = "processInstanceId";
	
	/**
	 * Engine that every query is sent through; it is assigned only in the constructor, so all
	 * calls on one instance share it. If null was passed in, any query throws NullPointerException
	 * when it reaches executeCmdObject.
	 */
	private ICommandBasedProcessEngine engine = null;
	
	public CMDQueryAPI(ICommandBasedProcessEngine engine) {
		super();
		this.engine = engine;
	}

	/**
	 * Puts the process id, autoboxed to Long, into a one-entry map, wraps it with the command id
	 * in a CmdObject and sends it to the engine. The reply must be a ResultObject whose result is
	 * a Task array or null; any other type makes a cast throw ClassCastException. The
	 * single-command methods below follow the same steps with their own id and keys.
	 */
	public Task[] getHumanTask(long processId) {
		String method = "GET_HUMAN_TASK_BY_PROCESS_ID";		
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Task[]) resultObject.getResult();
	}

	/**
	 * Same steps as the id overload, but the map holds the name under "processName"; the string
	 * goes in as given, null included.
	 */
	public Task[] getHumanTask(String processName) {
		String method = "GET_HUMAN_TASK_BY_PROCESS_NAME";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processName", processName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Task[]) resultObject.getResult();
	}

	/**
	 * Reuses the id overload with the process's id, so one command id serves both lookups; a null
	 * process throws NullPointerException before any command is built.
	 */
	public Task[] getHumanTask(Process process) {
		return getHumanTask(process.getProcessId());
	}

	/**
	 * Returns the human task instances of one process instance; the long id is stored as a Long
	 * under "processInstanceId".
	 */
	public TaskInstance[] getHumanTaskInstances(long processInstanceId) {
		String method = "GET_HUMAN_TASKS_INSTANCES_FOR_PROCESS_INSTANCE";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processInstanceId", processInstanceId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (TaskInstance[]) resultObject.getResult();
	}

	/**
	 * The instance id and both attribute strings travel as three entries in one map; the strings
	 * go in unchanged, null included, and any matching is done by the command handler, not here.
	 */
	public TaskInstance[] getHumanTaskInstances(long processInstanceId,
			String attributeName, String attributeValue) {
		String method = "GET_HUMAN_TASKS_INSTANCES_FOR_PROCESS_INSTANCE_FILTERED";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		paramMap.put("processInstanceId", processInstanceId);
		paramMap.put("attributeName", attributeName);
		paramMap.put("attributeValue", attributeValue);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (TaskInstance[]) resultObject.getResult();
	}

	/**
	 * Uses the same "processInstanceId" key as the other instance queries; only the command id
	 * tells the handler to return linked instances.
	 */
	public ProcessInstance[] getLinkedProcessInstances(long processInstanceId) {
		String method = "GET_LINKED_PROCESS_INSTANCES_FOR_PROCESS_INSTANCE";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processInstanceId", processInstanceId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (ProcessInstance[]) resultObject.getResult();
	}

	/**
	 * Returns a single Process rather than an array; a null result from the engine comes back as
	 * null, because casting null always succeeds.
	 */
	public Process getProcess(long processId) {
		String method = "GET_PROCESS_BY_ID";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process) resultObject.getResult();
		
	}

	/**
	 * Name-keyed twin of the id lookup, with its own command id so the handler knows to read
	 * "processName" instead of "processId".
	 */
	public Process getProcess(String processName) {
		String method = "GET_PROCESS_BY_NAME";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processName", processName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process) resultObject.getResult();
	}

	/**
	 * The graph is returned as whatever String the engine's result holds; this class neither
	 * parses nor checks it.
	 */
	public String getProcessGraph(long processId) {
		String method = "GET_PROCESS_GRAPH";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (String) resultObject.getResult();
	}

	public ProcessInstance getProcessInstanceById(long processInstanceId) {
		String method = "GET_PROCESS_INSTANCE_BY_ID";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processInstanceId", processInstanceId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		
		return (ProcessInstance) resultObject.getResult();
	}

	public String getProcessInstanceGraph(long processInstanceId) {
		String method = "GET_PROCESS_INSTANCE_GRAPH";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processInstanceId", processInstanceId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (String) resultObject.getResult();
	}

	/**
	 * The status is passed back as the engine's String result, with no mapping to constants here.
	 */
	public String getProcessInstanceStatus(long processInstanceId) {
		String method = "GET_PROCESS_INSTANCE_STATUS";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processInstanceId", processInstanceId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (String) resultObject.getResult();
	}

	/**
	 * With no criteria the map is left empty but still passed, so the CmdObject is built with a
	 * map, never null.
	 */
	public ProcessInstance[] getProcessInstances() {
		String method = "GET_ALL_PROCESSES_INSTANCES";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (ProcessInstance[]) resultObject.getResult();
	}

	/**
	 * Id-keyed instance listing; the name-keyed overload below uses a separate command id rather
	 * than a shared one with an optional key.
	 */
	public ProcessInstance[] getProcessInstances(long processId) {
		String method = "GET_ALL_PROCESSES_INSTANCES_FOR_PROCESS_BY_ID";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (ProcessInstance[]) resultObject.getResult();
	}

	public ProcessInstance[] getProcessInstances(String processName) {
		String method = "GET_ALL_PROCESSES_INSTANCES_FOR_PROCESS_BY_NAME";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processName", processName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (ProcessInstance[]) resultObject.getResult();
	}

	public Process[] getProcesses() {
		String method = "GET_ALL_PROCESSES";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process[]) resultObject.getResult();
	}

	/**
	 * The attribute pair and the standalone flag, autoboxed to Boolean, are sent together in one
	 * map. For example, ("owner", "ops", true) yields three entries under attributeName,
	 * attributeValue and onlyStandalone.
	 */
	public Process[] getProcessesByFilter(String attributeName,
			String attributeValue, boolean onlyStandalone) {
		String method = "GET_ALL_PROCESSES_FILTERED_BY";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		paramMap.put("attributeName", attributeName);
		paramMap.put("attributeValue", attributeValue);
		paramMap.put("onlyStandalone", onlyStandalone);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process[]) resultObject.getResult();
	}

	/**
	 * The id goes under "parentProcessInstanceId" rather than "processInstanceId", so the handler
	 * for this command must read that key.
	 */
	public ProcessInstance[] getSubProcessInstances(long parentProcessInstanceId) {
		String method = "GET_SUBPROCESS_INSTANCES_BY_PARENT_PROCESS_ID";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("parentProcessInstanceId", parentProcessInstanceId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (ProcessInstance[]) resultObject.getResult();
	}

	/**
	 * Sub-process definitions are looked up by process id here and by name in the next overload,
	 * each with its own command id.
	 */
	public Process[] getSubProcesses(long processId) {
		String method = "GET_SUBPROCESS_BY_PROCESS_ID";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process[]) resultObject.getResult();
	}

	public Process[] getSubProcesses(String processName) {
		String method = "GET_SUBPROCESS_BY_PROCESS_NAME";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processName", processName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process[]) resultObject.getResult();
	}

	/**
	 * Both ids go into the map as separate Long entries, and the handler receives both in one
	 * command.
	 */
	public String getTaskInstanceStatus(long processInstanceId,
			long taskInstanceId) {
		String method = "GET_HUMAN_TASK_INSTANCE_STATUS";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processInstanceId", processInstanceId);
		paramMap.put("taskInstanceId", taskInstanceId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (String) resultObject.getResult();
	}

	/**
	 * The task name key is shared with the id overload below. The process is identified by name
	 * here, and the distinct command id tells the handler which process key to read.
	 */
	public String[] getHumanTaskOutgoingValues(String processName,
			String taskName) {
		String method = "GET_HUMAN_TASK_OUTGOING_VALUES_BY_PROCESS_NAME_AND_TASK_NAME";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processName", processName);
		paramMap.put("taskName", taskName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (String[]) resultObject.getResult();
	}

	/**
	 * Same result type as the name overload; only the command id and the "processId" key differ.
	 */
	public String[] getHumanTaskOutgoingValues(long processId, String taskName) {
		String method = "GET_HUMAN_TASK_OUTGOING_VALUES_BY_PROCESS_ID_AND_TASK_NAME";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);
		paramMap.put("taskName", taskName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (String[]) resultObject.getResult();
	}

	/**
	 * Sends an empty map; it is a separate command from the flag overload below, not that overload
	 * called with a default value.
	 */
	public Process[] getLatestDefinitionProcesses() {
		String method = "GET_LATEST_DEFINITION_PROCESSES";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process[]) resultObject.getResult();
	}

	/**
	 * Because this uses its own command id, getLatestDefinitionProcesses() and
	 * getLatestDefinitionProcesses(false) reach the engine as two different commands.
	 */
	public Process[] getLatestDefinitionProcesses(boolean onlyStandalone) {
		String method = "GET_LATEST_DEFINITION_PROCESSES_ONLY_STANDALONE";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("onlyStandalone", onlyStandalone);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process[]) resultObject.getResult();
	}

	/**
	 * Combines the attribute filter with the standalone flag, using the same three keys as
	 * getProcessesByFilter, but under a different command id.
	 */
	public Process[] getLatestDefinitionProcessesByFilter(
			String attributeName, String attributeValue, boolean onlyStandalone) {
		String method = "GET_LATEST_DEFINITION_PROCESSES_BY_FILTER";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("attributeName", attributeName);
		paramMap.put("attributeValue", attributeValue);
		paramMap.put("onlyStandalone", onlyStandalone);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process[]) resultObject.getResult();
	}

	/**
	 * Like the latest-definition pair, this flag overload has a command id distinct from the
	 * no-argument getProcesses.
	 */
	public Process[] getProcesses(boolean onlyStandalone) {
		String method = "GET_ALL_PROCESSES_ONLY_STANDALONE";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("onlyStandalone", onlyStandalone);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Process[]) resultObject.getResult();
	}

	/**
	 * Returns SubProcessTask entries for a process id; the cast expects exactly a SubProcessTask
	 * array.
	 */
	public SubProcessTask[] getSubprocessTasks(long processId) {
		String method = "GET_SUBPROCESS_TASKS_BY_PROCESS_ID";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (SubProcessTask[]) resultObject.getResult();
	}

	public SubProcessTask[] getSubprocessTasks(String processName) {
		String method = "GET_SUBPROCESS_TASKS_BY_PROCESS_NAME";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processName", processName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (SubProcessTask[]) resultObject.getResult();
	}

	/**
	 * Reuses the id overload, so a null process throws NullPointerException before any command is
	 * sent.
	 */
	public SubProcessTask[] getSubprocessTasks(Process process) {
		return getSubprocessTasks(process.getProcessId());
	}

	/**
	 * Returns task names as a String array taken from the engine result, keyed by the instance id.
	 */
	public String[] getNextTasksNames(long processInstanceId) {
		String method = "GET_NEXT_TASKS_NAMES";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processInstanceId", processInstanceId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (String[]) resultObject.getResult();
	}

	/**
	 * The answer is taken from the ResultObject's attachments, and the result field is ignored.
	 * Only the first attachment is returned: three attachments give the first one, and an empty or
	 * null list gives null.
	 */
	public DataHandler getTaskDocumentation(String processName, String taskName) {
		String method = "GET_TASK_DOCUMENTATION";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processName", processName);
		paramMap.put("taskName", taskName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		List<DataHandler> attachments = resultObject.getAttachments();
		
		DataHandler result = null;
		
		// The null test comes first so that a null list short-circuits before size() is called on
		// it.
		if (attachments != null && attachments.size() > 0) {
			result = attachments.get(0);
		}
		
		return result;
	}

	/**
	 * Returns the same engine reference that every query here uses.
	 */
	public ICommandBasedProcessEngine getEngine() {
		return engine;
	}

	/**
	 * Packs eight filters into one map. The dates go in as Date objects and may be null, state is
	 * autoboxed to Integer, and the instance id is stored under PROCESS_INSTANCE_ID. Nothing is
	 * checked here, so a createFrom later than createTo is sent unchanged.
	 */
	public TaskInstance[] getGeneratedHumanTaskInstances(String processName, String taskName, 
			Date createFrom, Date createTo, Date dueDateFrom, Date dueDateTo, int state, long processInstanceId) {
		String method = "GET_GENERATED_HUMAN_TASKS_INSTANCES_FILTERED";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processName", processName);
		paramMap.put("taskName", taskName);
		paramMap.put("createFrom", createFrom);
		paramMap.put("createTo", createTo);
		paramMap.put("dueDateFrom", dueDateFrom);
		paramMap.put("dueDateTo", dueDateTo);
		paramMap.put("state", state);
		paramMap.put(PROCESS_INSTANCE_ID, processInstanceId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (TaskInstance[]) resultObject.getResult();
	}

	/**
	 * Narrows the lookup to one task by adding "taskName" beside "processId" and casts the result
	 * to a single Task.
	 */
	public Task getHumanTask(long processId, String taskName) {
		String method = "GET_HUMAN_TASK_BY_PROCESS_ID_AND_TASK_NAME";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);
		paramMap.put("taskName", taskName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Task) resultObject.getResult();
	}

	/**
	 * Sends an empty map under this command id; the long overload at the end of the class sends
	 * the same id with one entry added.
	 */
	public TaskInstance[] getGeneratedHumanTaskInstances() {
		String method = "GET_GENERATED_HUMAN_TASKS_INSTANCES";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (TaskInstance[]) resultObject.getResult();
	}

	/**
	 * The actor id is the only key; the handler decides which instances count as belonging to that
	 * actor.
	 */
	public TaskInstance[] getHumanTaskInstancesForActor(String actorId) {
		String method = "GET_HUMAN_TASKS_INSTANCES_FOR_ACTOR";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("actorId", actorId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (TaskInstance[]) resultObject.getResult();
	}

	/**
	 * Sends the instance id and actor id together, so the handler can filter on both in one
	 * command.
	 */
	public TaskInstance[] getHumanTaskInstancesForActorAndProcess(long processInstanceId, String actorId) {
		String method = "GET_HUMAN_TASKS_INSTANCES_FOR_PROCESS_INSTANCE_AND_ACTOR";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processInstanceId", processInstanceId);
		paramMap.put("actorId", actorId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (TaskInstance[]) resultObject.getResult();
	}

	/**
	 * Process properties come back as a Variable array, looked up by id here and by name in the
	 * next overload.
	 */
	public Variable[] getProcessProperties(long processId) {
		String method = "GET_PROCESS_PROPERTIES_BY_ID";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Variable[]) resultObject.getResult();
	}

	public Variable[] getProcessProperties(String processName) {
		String method = "GET_PROCESS_PROPERTIES_BY_NAME";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processName", processName);

		CmdObject cmdObject = new CmdObject(method, paramMap);
		
		ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
		return (Variable[]) resultObject.getResult();
	}
	
	/**
	 * Method retrieves human tasks instances assigned to given actor
	 * @param actorId
	 */
	public TaskInstance[] getHumanTaskInstancesAssignedToActor(String actorId) {
		// The command id is held in a variable named commandId, but it is passed to CmdObject the
		// same way as the method ids elsewhere.
		String commandId = "GET_HUMAN_TASK_INSTANCES_ASSIGNED_TO_ACTOR";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("actorId", actorId);

		CmdObject cmdObject = new CmdObject(commandId, paramMap);
		
		ResultObject resultObject = (ResultObject)engine.executeCmdObject(cmdObject);
		
		return (TaskInstance[])resultObject.getResult();
	}
	
	/**
	 * Uses the same command id as the no-argument overload, but the map carries the instance id
	 * under PROCESS_INSTANCE_ID.
	 */
	public TaskInstance[] getGeneratedHumanTaskInstances(long processInstanceId) {
		String commandId = "GET_GENERATED_HUMAN_TASKS_INSTANCES";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();

		CmdObject cmdObject = new CmdObject(commandId, paramMap);

        // The key is added after the CmdObject is built, into the same map instance that was
        // passed to its constructor.
        paramMap.put(PROCESS_INSTANCE_ID, processInstanceId);

        ResultObject resultObject = (ResultObject)engine.executeCmdObject(cmdObject);
		
		return (TaskInstance[])resultObject.getResult();
	}
}
