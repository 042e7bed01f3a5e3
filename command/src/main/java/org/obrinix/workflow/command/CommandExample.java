/*
 * Runs an engine end to end through the command APIs and prints each answer. The engine is built
 * by reflection from the class named in the first argument. It is wrapped in query, control and
 * extended control APIs that all send to that one object. Later steps use the instance id and task
 * instance returned by earlier ones, so the calls must stay in this order.
 */
package org.obrinix.workflow.command;

import java.util.Arrays;

import org.obrinix.workflow.api.IControlAPI;
import org.obrinix.workflow.api.IControlExtendedAPI;
import org.obrinix.workflow.api.IQueryAPI;
import org.obrinix.workflow.api.ModifiedMessage;
import org.obrinix.workflow.api.Process;
import org.obrinix.workflow.api.TaskInstance;
import org.obrinix.workflow.api.Variable;

/**
 * Example of a caller of the command API, run over the engine whose class is the first argument.
 */
public class CommandExample {

	public static void main(String[] args) throws Exception {
		// The class needs an accessible no-argument constructor and must implement
		// ICommandBasedProcessEngine, else the cast throws ClassCastException.
		ICommandBasedProcessEngine engine = (ICommandBasedProcessEngine) Class.forName(args[0])
				.getDeclaredConstructor().newInstance();
		IQueryAPI query = new CMDQueryAPI(engine);
		IControlAPI control = new CMDControlAPI(engine);
		IControlExtendedAPI extended = new CMDControlExtendedAPI(engine);

		print("latest standalone processes", query.getLatestDefinitionProcesses(true));
		Process process = query.getProcess("acquisto");
		System.out.println("graph: " + query.getProcessGraph(process.getProcessId()));
		print("human tasks", query.getHumanTask(process));
		print("subprocesses", query.getSubProcesses(process.getProcessId()));
		print("properties", query.getProcessProperties(process.getProcessId()));
		System.out.println("documentation of richiesta: "
				+ query.getTaskDocumentation("acquisto", "richiesta").getContent());

		// The id comes back as a Long and is unboxed into a long here, so a null answer would
		// throw NullPointerException.
		long id = control.startByProcessName("acquisto", new Variable[] { new Variable("importo", 1200) });
		print("instances of acquisto", query.getProcessInstances("acquisto"));
		print("open tasks of mario", query.getHumanTaskInstancesForActor("mario"));
		control.startTaskByActor("mario", id, "richiesta", null);
		print("assigned to mario", query.getHumanTaskInstancesAssignedToActor("mario"));
		control.setTaskVariable(id, "richiesta", "articolo", "carta");
		control.executeTaskByActor("mario", id, "richiesta", null);
		System.out.println("task variable: " + control.getTaskVariable(id, "richiesta", "articolo"));

		// An empty array of human task instances throws ArrayIndexOutOfBoundsException here.
		TaskInstance next = query.getHumanTaskInstances(id)[0];
		// From here the task is named by its instance id, so the start, reject and execute calls
		// all reach the same task instance.
		control.startTask(id, next.getTaskInstanceId(), null);
		control.rejectTask(id, next.getTaskInstanceId());
		System.out.println("after reject: " + query.getTaskInstanceStatus(id, next.getTaskInstanceId()));
		control.executeTaskWithStatus(id, next.getTaskInstanceId(), "consegna urgente", null);
		System.out.println("after execute: " + query.getTaskInstanceStatus(id, next.getTaskInstanceId()));
		print("subprocess instances", query.getSubProcessInstances(id));
		System.out.println("graph of the instance: " + query.getProcessInstanceGraph(id));

		control.setGlobalVariable(id, "fornitore", "Rossi");
		print("global variables", control.getGlobalVariables(id));
		// A second instance, started only to be linked with the first.
		long other = control.startByProcessName("acquisto");
		control.linkProcesses(id, other);
		print("linked", query.getLinkedProcessInstances(id));

		System.out.println("same token: " + extended.areNodesOnSameToken(id, "approvazione", "dettaglio"));
		extended.forceToken(id, "approvazione", "dettaglio");
		print("next tasks after forcing the token", query.getNextTasksNames(id));
		control.abort(id);
		System.out.println("after abort: " + query.getProcessInstanceStatus(id));
		control.restart(id, new ModifiedMessage[] { new ModifiedMessage("importo", 900) });
		System.out.println("after restart: " + query.getProcessInstanceStatus(id) + ", "
				+ control.getGlobalVariable(id, "importo") + ", next tasks "
				+ Arrays.toString(query.getNextTasksNames(id)));
	}

	/**
	 * Arrays.toString prints a null array as null rather than throwing.
	 */
	private static void print(String title, Object[] values) {
		System.out.println(title + ": " + Arrays.toString(values));
	}
}
