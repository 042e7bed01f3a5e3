/*
 * STAND-IN for the workflow engine server, a separate program that is not rebuilt here.
 * A plain in-memory engine: it answers each command that CMDQueryAPI, CMDControlAPI and
 * CMDControlExtendedAPI send, from the processes and instances of engine-data.xml and from the
 * calls made since it started.
 */
package org.obrinix.stubs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.activation.DataHandler;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.obrinix.workflow.api.Process;
import org.obrinix.workflow.api.ProcessInstance;
import org.obrinix.workflow.api.SubProcessTask;
import org.obrinix.workflow.api.Task;
import org.obrinix.workflow.api.TaskInstance;
import org.obrinix.workflow.api.Variable;
import org.obrinix.workflow.command.CmdObject;
import org.obrinix.workflow.command.ICommandBasedProcessEngine;
import org.obrinix.workflow.command.ResultObject;

public class InMemoryProcessEngine implements ICommandBasedProcessEngine {

	private static final String[] STATUS_NAMES = { "", "ready", "started", "done", "cancelled" };

	/** A deployed process with its tasks in order. */
	private static class Definition {
		Process process;
		final List<Task> tasks = new ArrayList<Task>();
		final Map<String, String> attributes = new HashMap<String, String>();
		final List<Variable> properties = new ArrayList<Variable>();
		final Map<String, String[]> outgoing = new HashMap<String, String[]>();
		final Map<String, String> documentation = new HashMap<String, String>();

		int indexOf(String taskName) {
			for (int k = 0; k < tasks.size(); k++)
				if (tasks.get(k).getName().equals(taskName))
					return k;
			return -1;
		}
	}

	/** A process instance; its one token stands at the task of index position. */
	private static class Instance {
		ProcessInstance info;
		Definition definition;
		final Map<String, Object> variables = new LinkedHashMap<String, Object>();
		final Set<Long> links = new TreeSet<Long>();
		boolean stopOnAutomaticTask;
		int position;
	}

	private final Map<Long, Definition> definitions = new LinkedHashMap<Long, Definition>();
	private final Map<Long, Instance> instances = new LinkedHashMap<Long, Instance>();
	private final Map<Long, TaskInstance> taskInstances = new LinkedHashMap<Long, TaskInstance>();
	private final Map<Long, Map<String, Object>> taskVariables = new HashMap<Long, Map<String, Object>>();
	private long lastId;

	public InMemoryProcessEngine() throws DocumentException {
		Element root = new SAXReader().read(getClass().getResource("/engine-data.xml")).getRootElement();
		for (Element p : root.elements("process")) {
			Definition d = new Definition();
			d.process = new Process(Long.parseLong(p.attributeValue("id")), p.attributeValue("name"),
					Integer.parseInt(p.attributeValue("version")), Boolean.parseBoolean(p.attributeValue("standalone")));
			for (Element a : p.elements("attribute"))
				d.attributes.put(a.attributeValue("name"), a.attributeValue("value"));
			for (Element a : p.elements("property"))
				d.properties.add(new Variable(a.attributeValue("name"), a.attributeValue("value")));
			for (Element t : p.elements("task")) {
				String name = t.attributeValue("name");
				String sub = t.attributeValue("subprocess");
				d.tasks.add(sub != null ? new SubProcessTask(name, sub) : new Task(name, t.attributeValue("actor")));
				String out = t.attributeValue("outgoing");
				d.outgoing.put(name, out == null ? new String[0] : out.split(","));
				if (!t.getTextTrim().isEmpty())
					d.documentation.put(name, t.getTextTrim());
			}
			definitions.put(d.process.getProcessId(), d);
		}
		for (Element s : root.elements("instance")) {
			Instance i = start(latest(s.attributeValue("process")), null, null);
			if (s.attributeValue("at") != null)
				force(i, null, s.attributeValue("at"));
		}
	}

	public synchronized Object executeCmdObject(CmdObject cmdObject) {
		Map<String, Object> p = cmdObject.getParamMap();
		Object result = null;
		List<DataHandler> attachments = new ArrayList<DataHandler>();
		String command = cmdObject.getCommandId();
		switch (command) {
		// definitions
		case "GET_ALL_PROCESSES":
		case "GET_ALL_PROCESSES_ONLY_STANDALONE":
		case "GET_ALL_PROCESSES_FILTERED_BY":
			result = processes(definitions.values(), p);
			break;
		case "GET_LATEST_DEFINITION_PROCESSES":
		case "GET_LATEST_DEFINITION_PROCESSES_ONLY_STANDALONE":
		case "GET_LATEST_DEFINITION_PROCESSES_BY_FILTER":
			result = processes(definitions.values().stream().map(d -> latest(d.process.getName()))
					.distinct().collect(Collectors.toList()), p);
			break;
		case "GET_PROCESS_BY_ID":
		case "GET_PROCESS_BY_NAME":
			result = definition(p).process;
			break;
		case "GET_PROCESS_GRAPH":
			result = graph(definition(p), null);
			break;
		case "GET_PROCESS_PROPERTIES_BY_ID":
		case "GET_PROCESS_PROPERTIES_BY_NAME":
			result = definition(p).properties.toArray(new Variable[0]);
			break;
		case "GET_HUMAN_TASK_BY_PROCESS_ID":
		case "GET_HUMAN_TASK_BY_PROCESS_NAME":
			result = definition(p).tasks.stream().filter(t -> !(t instanceof SubProcessTask)).toArray(Task[]::new);
			break;
		case "GET_HUMAN_TASK_BY_PROCESS_ID_AND_TASK_NAME":
			Definition owner = definition(p);
			int index = owner.indexOf((String) p.get("taskName"));
			result = index < 0 ? null : owner.tasks.get(index);
			break;
		case "GET_SUBPROCESS_TASKS_BY_PROCESS_ID":
		case "GET_SUBPROCESS_TASKS_BY_PROCESS_NAME":
			result = subprocessTasks(definition(p)).toArray(SubProcessTask[]::new);
			break;
		case "GET_SUBPROCESS_BY_PROCESS_ID":
		case "GET_SUBPROCESS_BY_PROCESS_NAME":
			result = subprocessTasks(definition(p)).map(t -> latest(t.getSubProcessName()).process).toArray(Process[]::new);
			break;
		case "GET_HUMAN_TASK_OUTGOING_VALUES_BY_PROCESS_NAME_AND_TASK_NAME":
		case "GET_HUMAN_TASK_OUTGOING_VALUES_BY_PROCESS_ID_AND_TASK_NAME":
			result = definition(p).outgoing.get(p.get("taskName"));
			break;
		case "GET_TASK_DOCUMENTATION":
			String documentation = definition(p).documentation.get(p.get("taskName"));
			if (documentation != null)
				attachments.add(new DataHandler(documentation, "text/plain"));
			break;
		// process instances
		case "START_BY_PROCESS_NAME":
		case "START_BY_PROCESS_NAME_AND_VARIABLES":
			result = start(definition(p), null, (Variable[]) p.get("variables")).info.getProcessInstanceId();
			break;
		case "GET_PROCESS_INSTANCE_BY_ID":
			result = instance(p).info;
			break;
		case "GET_PROCESS_INSTANCE_STATUS":
			result = instance(p).info.getStatus();
			break;
		case "GET_PROCESS_INSTANCE_GRAPH":
			result = graph(instance(p).definition, instance(p));
			break;
		case "GET_ALL_PROCESSES_INSTANCES":
			result = instances(i -> true);
			break;
		case "GET_ALL_PROCESSES_INSTANCES_FOR_PROCESS_BY_ID":
			result = instances(i -> p.get("processId").equals(i.info.getProcessId()));
			break;
		case "GET_ALL_PROCESSES_INSTANCES_FOR_PROCESS_BY_NAME":
			result = instances(i -> i.info.getProcessName().equals(p.get("processName")));
			break;
		case "GET_SUBPROCESS_INSTANCES_BY_PARENT_PROCESS_ID":
			result = instances(i -> p.get("parentProcessInstanceId").equals(i.info.getParentProcessInstanceId()));
			break;
		case "GET_LINKED_PROCESS_INSTANCES_FOR_PROCESS_INSTANCE":
			Set<Long> links = instance(p).links;
			result = instances(i -> links.contains(i.info.getProcessInstanceId()));
			break;
		case "LINK_PROCESSES":
			Instance first = instance(p.get("firstProcessInstanceId"));
			Instance second = instance(p.get("secondProcessInstanceId"));
			first.links.add(second.info.getProcessInstanceId());
			second.links.add(first.info.getProcessInstanceId());
			break;
		case "GET_NEXT_TASKS_NAMES":
			long instanceId = instance(p).info.getProcessInstanceId();
			result = Stream.of(taskInstances(t -> open(t) && t.getProcessInstanceId() == instanceId))
					.map(TaskInstance::getTaskName).toArray(String[]::new);
			break;
		case "GET_GLOBAL_VARIABLE":
			result = variable(instance(p).variables, (String) p.get("variableName"));
			break;
		case "GET_GLOBAL_VARIABLES":
			result = variables(instance(p).variables);
			break;
		case "SET_GLOBAL_VARIABLE":
			instance(p).variables.put((String) p.get("variableName"), p.get("variableValue"));
			break;
		case "SET_GLOBAL_VARIABLES":
			put(instance(p).variables, (Variable[]) p.get("variables"));
			break;
		case "STOP_ON_AUTOMATIC_TASK":
			instance(p).stopOnAutomaticTask = (Boolean) p.get("stopFlag");
			break;
		case "ABORT":
			cancelOpenTasks(instance(p), null);
			instance(p).info.setStatus("aborted");
			break;
		case "RESTART":
			Instance restarted = instance(p);
			put(restarted.variables, (Variable[]) p.get("modifiedMessages"));
			cancelOpenTasks(restarted, null);
			restarted.info.setStatus("running");
			advance(restarted, restarted.position, true);
			break;
		case "ARE_NODES_ON_SAME_TOKEN":
			Definition d = instance(p).definition;
			result = d.indexOf((String) p.get("sourceTaskName")) >= 0 && d.indexOf((String) p.get("destTaskName")) >= 0;
			break;
		case "FORCE_TOKEN_WITH_MULTIPLE_TOKENS":
		case "FORCE_TOKEN_WITH_SINGLE_TOKEN":
			force(instance(p), (String) p.get("sourceTaskName"), (String) p.get("destTaskName"));
			break;
		// task instances
		case "GET_HUMAN_TASKS_INSTANCES_FOR_ACTOR":
			result = taskInstances(t -> open(t) && t.getActorId().equals(p.get("actorId")));
			break;
		case "GET_HUMAN_TASK_INSTANCES_ASSIGNED_TO_ACTOR":
			result = taskInstances(t -> t.getStatus() == TaskInstance.STARTED && t.getActorId().equals(p.get("actorId")));
			break;
		case "GET_HUMAN_TASKS_INSTANCES_FOR_PROCESS_INSTANCE_AND_ACTOR":
			result = taskInstances(t -> open(t) && of(t, p) && t.getActorId().equals(p.get("actorId")));
			break;
		case "GET_HUMAN_TASKS_INSTANCES_FOR_PROCESS_INSTANCE":
			result = taskInstances(t -> open(t) && of(t, p));
			break;
		case "GET_HUMAN_TASKS_INSTANCES_FOR_PROCESS_INSTANCE_FILTERED":
			result = taskInstances(t -> open(t) && of(t, p) && String.valueOf(taskVariables(t).get(p.get("attributeName")))
					.equals(p.get("attributeValue")));
			break;
		case "GET_GENERATED_HUMAN_TASKS_INSTANCES":
			result = taskInstances(t -> unset(p.get("processInstanceId")) || of(t, p));
			break;
		case "GET_GENERATED_HUMAN_TASKS_INSTANCES_FILTERED":
			// task instances here have no due date, so a due date bound leaves none
			result = taskInstances(t -> (unset(p.get("processInstanceId")) || of(t, p))
					&& (p.get("processName") == null || p.get("processName").equals(t.getProcessName()))
					&& (p.get("taskName") == null || p.get("taskName").equals(t.getTaskName()))
					&& (unset(p.get("state")) || p.get("state").equals(t.getStatus()))
					&& (p.get("createFrom") == null || !t.getCreateDate().before((Date) p.get("createFrom")))
					&& (p.get("createTo") == null || !t.getCreateDate().after((Date) p.get("createTo")))
					&& p.get("dueDateFrom") == null && p.get("dueDateTo") == null);
			break;
		case "GET_HUMAN_TASK_INSTANCE_STATUS":
			TaskInstance task = task(p);
			result = task.getStatusText() != null ? task.getStatusText() : STATUS_NAMES[task.getStatus()];
			break;
		case "START_TASK_BY_TASK_ID":
		case "START_TASK_BY_TASK_NAME":
		case "START_TASK_BY_ACTOR_AND_TASK_ID":
		case "START_TASK_BY_ACTOR_AND_TASK_NAME":
			TaskInstance started = task(p);
			started.setStatus(TaskInstance.STARTED);
			if (p.get("actor") != null)
				started.setActorId((String) p.get("actor"));
			put(instance(p).variables, (Variable[]) p.get("vars"));
			break;
		case "EXECUTE_TASK_BY_TASK_ID":
		case "EXECUTE_TASK_BY_TASK_NAME":
		case "EXECUTE_TASK_BY_ACTOR_AND_TASK_ID":
		case "EXECUTE_TASK_BY_ACTOR_AND_TASK_NAME":
		case "EXECUTE_TASK_WITH_STATUS_BY_TASK_ID":
		case "EXECUTE_TASK_WITH_STATUS_BY_TASK_NAME":
			TaskInstance executed = task(p);
			if (p.get("actor") != null)
				executed.setActorId((String) p.get("actor"));
			executed.setStatus(TaskInstance.DONE);
			executed.setStatusText((String) p.get("taskStatus"));
			executed.setCompletionPercentage(100);
			Instance running = instance(p);
			put(running.variables, (Variable[]) p.get("vars"));
			advance(running, running.definition.indexOf(executed.getTaskName()) + 1, false);
			break;
		case "REJECT_TASK_BY_TASK_ID":
		case "REJECT_TASK_BY_ACTOR_AND_TASK_ID":
			task(p).setStatus(TaskInstance.READY);
			break;
		case "ADVANCE_TASK_COMPLETION_BY_TASK_ID":
		case "ADVANCE_TASK_COMPLETION_BY_TASK_NAME":
		case "ADVANCE_TASK_COMPLETION_BY_ACTOR_AND_TASK_ID":
		case "ADVANCE_TASK_COMPLETION_BY_ACTOR_AND_TASK_NAME":
			task(p).setCompletionPercentage((Integer) p.get("completionPercentage"));
			break;
		case "GET_TASK_VARIABLE":
			result = variable(taskVariables(lastTask(p)), (String) p.get("variableName"));
			break;
		case "GET_TASK_VARIABLES":
			result = variables(taskVariables(lastTask(p)));
			break;
		case "SET_TASK_VARIABLE":
			taskVariables(lastTask(p)).put((String) p.get("variableName"), p.get("variableValue"));
			break;
		case "SET_TASK_VARIABLES":
			put(taskVariables(lastTask(p)), (Variable[]) p.get("variables"));
			break;
		default:
			throw new IllegalArgumentException("Unknown command " + command);
		}
		return new ResultObject(result, attachments);
	}

	private Instance start(Definition d, Long parentId, Variable[] variables) {
		Instance i = new Instance();
		i.definition = d;
		i.info = new ProcessInstance(++lastId, d.process.getProcessId(), d.process.getName(), parentId, "running");
		put(i.variables, variables);
		instances.put(lastId, i);
		advance(i, 0, false);
		return i;
	}

	/**
	 * Moves the token from the task at index from: readies the first human task on the way and
	 * starts the subprocess of each subprocess task passed. With the stop flag set the token halts
	 * at a subprocess task, unless runAutomatic lets the one at from run. Past the last task the
	 * instance is completed.
	 */
	private void advance(Instance i, int from, boolean runAutomatic) {
		List<Task> tasks = i.definition.tasks;
		for (int k = from; k < tasks.size(); k++) {
			i.position = k;
			Task t = tasks.get(k);
			if (!(t instanceof SubProcessTask)) {
				TaskInstance ti = new TaskInstance(++lastId, i.info.getProcessId(), i.info.getProcessName(),
						i.info.getProcessInstanceId(), t.getName(), t.getActorId(), new Date());
				taskInstances.put(lastId, ti);
				return;
			}
			if (i.stopOnAutomaticTask && !(runAutomatic && k == from))
				return;
			start(latest(((SubProcessTask) t).getSubProcessName()), i.info.getProcessInstanceId(), null);
		}
		i.position = tasks.size();
		i.info.setStatus("completed");
	}

	private void force(Instance i, String sourceTaskName, String destTaskName) {
		int dest = i.definition.indexOf(destTaskName);
		if (dest < 0)
			throw new IllegalArgumentException("No task " + destTaskName + " in " + i.info.getProcessName());
		cancelOpenTasks(i, sourceTaskName);
		i.info.setStatus("running");
		advance(i, dest, true);
	}

	private void cancelOpenTasks(Instance i, String taskName) {
		for (TaskInstance open : taskInstances(t -> open(t) && t.getProcessInstanceId() == i.info.getProcessInstanceId()
				&& (taskName == null || taskName.equals(t.getTaskName()))))
			open.setStatus(TaskInstance.CANCELLED);
	}

	private String graph(Definition d, Instance i) {
		StringBuilder graph = new StringBuilder("start");
		for (int k = 0; k <= d.tasks.size(); k++) {
			String node = k < d.tasks.size() ? d.tasks.get(k).toString() : "end";
			graph.append(" -> ").append(i != null && i.position == k ? "[" + node + "]" : node);
		}
		return graph.toString();
	}

	/** The definition named by processId or, else, the latest one of processName. */
	private Definition definition(Map<String, Object> p) {
		if (p.get("processId") == null)
			return latest((String) p.get("processName"));
		Definition d = definitions.get(p.get("processId"));
		if (d == null)
			throw new IllegalArgumentException("No process " + p.get("processId"));
		return d;
	}

	private Definition latest(String name) {
		return definitions.values().stream().filter(d -> d.process.getName().equals(name))
				.max((a, b) -> a.process.getVersion() - b.process.getVersion())
				.orElseThrow(() -> new IllegalArgumentException("No process " + name));
	}

	private static Process[] processes(Collection<Definition> defs, Map<String, Object> p) {
		Object name = p.get("attributeName");
		return defs.stream()
				.filter(d -> !Boolean.TRUE.equals(p.get("onlyStandalone")) || d.process.isStandalone())
				.filter(d -> name == null || d.attributes.containsKey(name)
						&& (p.get("attributeValue") == null || p.get("attributeValue").equals(d.attributes.get(name))))
				.map(d -> d.process).toArray(Process[]::new);
	}

	private static Stream<SubProcessTask> subprocessTasks(Definition d) {
		return d.tasks.stream().filter(t -> t instanceof SubProcessTask).map(t -> (SubProcessTask) t);
	}

	private Instance instance(Map<String, Object> p) {
		return instance(p.get("processInstanceId"));
	}

	private Instance instance(Object id) {
		Instance i = instances.get(id);
		if (i == null)
			throw new IllegalArgumentException("No process instance " + id);
		return i;
	}

	private ProcessInstance[] instances(Predicate<Instance> filter) {
		return instances.values().stream().filter(filter).map(i -> i.info).toArray(ProcessInstance[]::new);
	}

	private TaskInstance[] taskInstances(Predicate<TaskInstance> filter) {
		return taskInstances.values().stream().filter(filter).toArray(TaskInstance[]::new);
	}

	private static boolean open(TaskInstance t) {
		return t.getStatus() == TaskInstance.READY || t.getStatus() == TaskInstance.STARTED;
	}

	private static boolean of(TaskInstance t, Map<String, Object> p) {
		return p.get("processInstanceId").equals(t.getProcessInstanceId());
	}

	/** A null, or a 0 id or state, filters nothing. */
	private static boolean unset(Object value) {
		return value == null || ((Number) value).longValue() == 0;
	}

	/** The task instance of id taskId or, else, the open one of taskName in the process instance. */
	private TaskInstance task(Map<String, Object> p) {
		Object id = p.containsKey("taskId") ? p.get("taskId") : p.get("taskInstanceId");
		TaskInstance[] found = taskInstances(t -> of(t, p) && (id != null ? id.equals(t.getTaskInstanceId())
				: open(t) && t.getTaskName().equals(p.get("taskName"))));
		if (found.length == 0)
			throw new IllegalArgumentException("No task instance " + p);
		return found[0];
	}

	/** The latest task instance of taskName in the process instance, open or done. */
	private TaskInstance lastTask(Map<String, Object> p) {
		TaskInstance[] found = taskInstances(t -> of(t, p) && t.getTaskName().equals(p.get("taskName")));
		if (found.length == 0)
			throw new IllegalArgumentException("No task instance " + p);
		return found[found.length - 1];
	}

	private Map<String, Object> taskVariables(TaskInstance t) {
		return taskVariables.computeIfAbsent(t.getTaskInstanceId(), id -> new LinkedHashMap<String, Object>());
	}

	private static Variable variable(Map<String, Object> values, String name) {
		return values.containsKey(name) ? new Variable(name, values.get(name)) : null;
	}

	private static Variable[] variables(Map<String, Object> values) {
		return values.entrySet().stream().map(e -> new Variable(e.getKey(), e.getValue())).toArray(Variable[]::new);
	}

	private static void put(Map<String, Object> values, Variable[] variables) {
		if (variables != null)
			for (Variable v : variables)
				values.put(v.getName(), v.getValue());
	}
}
