/*
 * Checks the command APIs against a fake engine that records each command it gets and answers with
 * whatever the test last put in answer and attachments. Each record joins the command name with
 * its parameters sorted by key, so the expected strings list keys alphabetically, not in argument
 * order. A test makes calls, setting answer before any call whose return it checks, and then
 * assertSent compares and clears the records. So each batch covers only the commands sent since
 * the previous check. JUnit builds a new instance per test method, so answer and attachments start
 * as null in each.
 */
package org.obrinix.workflow.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.activation.DataHandler;

import org.obrinix.workflow.api.Process;
import org.obrinix.workflow.api.TaskInstance;
import org.obrinix.workflow.api.Variable;
import org.junit.Test;

/**
 * Each call of the command APIs must reach the engine under its command name with its parameter
 * keys, and its answer must come back with the declared type.
 */
public class CommandApiTest {

	private final List<String> sent = new ArrayList<String>();
	private Object answer;
	private List<DataHandler> attachments;
	/**
	 * Records the command, then wraps the current answer and attachments in a ResultObject; the
	 * assertSame checks show the APIs hand back that result unwrapped.
	 */
	private final ICommandBasedProcessEngine engine = cmd -> {
		// The TreeMap copy sorts the keys and captures the parameters as they are when the engine
		// gets the command; a null value still shows as key=null.
		sent.add(cmd.getCommandId() + new TreeMap<String, Object>(cmd.getParamMap()));
		return new ResultObject(answer, attachments);
	};
	private final CMDQueryAPI query = new CMDQueryAPI(engine);
	private final CMDControlAPI control = new CMDControlAPI(engine);

	/**
	 * Compares the whole list, so a missing, extra or reordered command fails, then clears it for
	 * the next batch.
	 */
	private void assertSent(String... commands) {
		assertEquals(Arrays.asList(commands), sent);
		sent.clear();
	}

	@Test
	public void definitionQueries() {
		Process process = new Process(7, "order", 2, true);
		answer = new Process[] { process };
		// assertSame shows the array the engine returned comes back as the very same object, not a
		// copy.
		assertSame(answer, query.getProcesses());
		assertSame(answer, query.getLatestDefinitionProcessesByFilter("area", "sales", true));
		// The no-flag forms send an empty map, while the one-argument forms send onlyStandalone
		// even when it is false.
		query.getProcesses(false);
		// A null attribute value is still sent under its key, as attributeValue=null in the
		// expected record shows.
		query.getProcessesByFilter("area", null, true);
		query.getLatestDefinitionProcesses();
		query.getLatestDefinitionProcesses(false);
		query.getSubProcesses(7);
		query.getSubProcesses("order");
		assertSent("GET_ALL_PROCESSES{}",
				"GET_LATEST_DEFINITION_PROCESSES_BY_FILTER{attributeName=area, attributeValue=sales, onlyStandalone=true}",
				"GET_ALL_PROCESSES_ONLY_STANDALONE{onlyStandalone=false}",
				"GET_ALL_PROCESSES_FILTERED_BY{attributeName=area, attributeValue=null, onlyStandalone=true}",
				"GET_LATEST_DEFINITION_PROCESSES{}",
				"GET_LATEST_DEFINITION_PROCESSES_ONLY_STANDALONE{onlyStandalone=false}",
				"GET_SUBPROCESS_BY_PROCESS_ID{processId=7}", "GET_SUBPROCESS_BY_PROCESS_NAME{processName=order}");

		answer = process;
		assertSame(process, query.getProcess(7));
		query.getProcess("order");
		answer = "graph";
		assertEquals("graph", query.getProcessGraph(7));
		// answer stays null for the rest of this batch; these calls are checked only for what they
		// send.
		answer = null;
		query.getHumanTask(7);
		query.getHumanTask("order");
		// Passing a Process sends its id, 7, under the same command as getHumanTask(7), as the
		// sixth expected record shows.
		query.getHumanTask(process);
		query.getHumanTask(7, "check");
		query.getSubprocessTasks(7);
		query.getSubprocessTasks("order");
		query.getSubprocessTasks(process);
		query.getHumanTaskOutgoingValues("order", "check");
		query.getHumanTaskOutgoingValues(7, "check");
		query.getProcessProperties(7);
		query.getProcessProperties("order");
		assertSent("GET_PROCESS_BY_ID{processId=7}", "GET_PROCESS_BY_NAME{processName=order}",
				"GET_PROCESS_GRAPH{processId=7}", "GET_HUMAN_TASK_BY_PROCESS_ID{processId=7}",
				"GET_HUMAN_TASK_BY_PROCESS_NAME{processName=order}", "GET_HUMAN_TASK_BY_PROCESS_ID{processId=7}",
				"GET_HUMAN_TASK_BY_PROCESS_ID_AND_TASK_NAME{processId=7, taskName=check}",
				"GET_SUBPROCESS_TASKS_BY_PROCESS_ID{processId=7}",
				"GET_SUBPROCESS_TASKS_BY_PROCESS_NAME{processName=order}",
				"GET_SUBPROCESS_TASKS_BY_PROCESS_ID{processId=7}",
				"GET_HUMAN_TASK_OUTGOING_VALUES_BY_PROCESS_NAME_AND_TASK_NAME{processName=order, taskName=check}",
				"GET_HUMAN_TASK_OUTGOING_VALUES_BY_PROCESS_ID_AND_TASK_NAME{processId=7, taskName=check}",
				"GET_PROCESS_PROPERTIES_BY_ID{processId=7}", "GET_PROCESS_PROPERTIES_BY_NAME{processName=order}");

		// the documentation comes back as the first attachment, and no attachment is no documentation
		assertNull(query.getTaskDocumentation("order", "check"));
		DataHandler doc = new DataHandler("text", "text/plain");
		// Two attachments, so the check below shows that the first one is returned, not the
		// second.
		attachments = Arrays.asList(doc, new DataHandler("other", "text/plain"));
		assertSame(doc, query.getTaskDocumentation("order", "check"));
		// An empty list must give null, just as the null list did in the first call, with no
		// exception from reading a first element.
		attachments = Collections.emptyList();
		assertNull(query.getTaskDocumentation("order", "check"));
		// Three documentation calls were made since the last assertSent; all send the same
		// command, so only the first record is compared.
		assertEquals(3, sent.size());
		assertEquals("GET_TASK_DOCUMENTATION{processName=order, taskName=check}", sent.get(0));
	}

	@Test
	public void instanceQueries() {
		answer = "running";
		assertEquals("running", query.getProcessInstanceStatus(3));
		query.getProcessInstanceGraph(3);
		answer = null;
		query.getProcessInstanceById(3);
		query.getProcessInstances();
		query.getProcessInstances(7);
		query.getProcessInstances("order");
		query.getSubProcessInstances(3);
		query.getLinkedProcessInstances(3);
		query.getNextTasksNames(3);
		// Each instance query sends only the id it was given, under a key such as
		// processInstanceId or parentProcessInstanceId, and the no-argument getProcessInstances
		// sends none.
		assertSent("GET_PROCESS_INSTANCE_STATUS{processInstanceId=3}",
				"GET_PROCESS_INSTANCE_GRAPH{processInstanceId=3}", "GET_PROCESS_INSTANCE_BY_ID{processInstanceId=3}",
				"GET_ALL_PROCESSES_INSTANCES{}", "GET_ALL_PROCESSES_INSTANCES_FOR_PROCESS_BY_ID{processId=7}",
				"GET_ALL_PROCESSES_INSTANCES_FOR_PROCESS_BY_NAME{processName=order}",
				"GET_SUBPROCESS_INSTANCES_BY_PARENT_PROCESS_ID{parentProcessInstanceId=3}",
				"GET_LINKED_PROCESS_INSTANCES_FOR_PROCESS_INSTANCE{processInstanceId=3}",
				"GET_NEXT_TASKS_NAMES{processInstanceId=3}");
	}

	@Test
	public void taskInstanceQueries() {
		answer = new TaskInstance[0];
		// An empty array must still come back as the very object the engine gave.
		assertSame(answer, query.getHumanTaskInstancesForActorAndProcess(3, "anna"));
		query.getHumanTaskInstancesForActor("anna");
		query.getHumanTaskInstancesAssignedToActor("anna");
		query.getHumanTaskInstances(3);
		query.getHumanTaskInstances(3, "priority", "high");
		// The no-argument form sends an empty map; the one-argument form below sends the same
		// command with processInstanceId added.
		query.getGeneratedHumanTaskInstances();
		// the id is put into the map after the command is built: it must still reach the engine
		query.getGeneratedHumanTaskInstances(3);
		// The four nulls and the two numbers all appear under their keys in the expected record,
		// with state=2 and processInstanceId=3.
		query.getGeneratedHumanTaskInstances("order", "check", null, null, null, null, 2, 3);
		answer = "started";
		assertEquals("started", query.getTaskInstanceStatus(3, 9));
		assertSent("GET_HUMAN_TASKS_INSTANCES_FOR_PROCESS_INSTANCE_AND_ACTOR{actorId=anna, processInstanceId=3}",
				"GET_HUMAN_TASKS_INSTANCES_FOR_ACTOR{actorId=anna}",
				"GET_HUMAN_TASK_INSTANCES_ASSIGNED_TO_ACTOR{actorId=anna}",
				"GET_HUMAN_TASKS_INSTANCES_FOR_PROCESS_INSTANCE{processInstanceId=3}",
				"GET_HUMAN_TASKS_INSTANCES_FOR_PROCESS_INSTANCE_FILTERED{attributeName=priority, attributeValue=high, processInstanceId=3}",
				"GET_GENERATED_HUMAN_TASKS_INSTANCES{}",
				"GET_GENERATED_HUMAN_TASKS_INSTANCES{processInstanceId=3}",
				"GET_GENERATED_HUMAN_TASKS_INSTANCES_FILTERED{createFrom=null, createTo=null, dueDateFrom=null, dueDateTo=null, processInstanceId=3, processName=order, state=2, taskName=check}",
				"GET_HUMAN_TASK_INSTANCE_STATUS{processInstanceId=3, taskInstanceId=9}");
	}

	@Test
	public void instanceControl() {
		// 3L boxes to a Long, which equals Long.valueOf(3) in the checks below; an Integer 3 would
		// not.
		answer = 3L;
		assertEquals(Long.valueOf(3), control.startByProcessName("order"));
		// Passing null variables still selects the AND_VARIABLES command and sends variables=null.
		assertEquals(Long.valueOf(3), control.startByProcessName("order", null));
		answer = new Variable("amount", 5);
		assertSame(answer, control.getGlobalVariable(3, "amount"));
		answer = null;
		control.getGlobalVariables(3);
		control.setGlobalVariable(3, "amount", 5);
		control.setGlobalVariables(3, null);
		control.linkProcesses(3, 4);
		control.stopOnAutomaticTask(3, true);
		control.abort(3);
		control.restart(3, null);
		assertSent("START_BY_PROCESS_NAME{processName=order}",
				"START_BY_PROCESS_NAME_AND_VARIABLES{processName=order, variables=null}",
				"GET_GLOBAL_VARIABLE{processInstanceId=3, variableName=amount}",
				"GET_GLOBAL_VARIABLES{processInstanceId=3}",
				"SET_GLOBAL_VARIABLE{processInstanceId=3, variableName=amount, variableValue=5}",
				"SET_GLOBAL_VARIABLES{processInstanceId=3, variables=null}",
				"LINK_PROCESSES{firstProcessInstanceId=3, secondProcessInstanceId=4}",
				"STOP_ON_AUTOMATIC_TASK{processInstanceId=3, stopFlag=true}", "ABORT{processInstanceId=3}",
				"RESTART{modifiedMessages=null, processInstanceId=3}");
	}

	@Test
	public void taskControl() {
		// Each task command has a by-id form taking a long and a by-name form taking a String; the
		// overload that is picked sets both the command name and the key, taskId or taskName.
		control.startTask(3, 9, null);
		control.startTask(3, "check", null);
		// The actor forms of start and execute send the actor under actor, while the advance and
		// reject forms below use actorId.
		control.startTaskByActor("anna", 3, 9, null);
		control.startTaskByActor("anna", 3, "check", null);
		control.executeTask(3, 9, null);
		control.executeTask(3, "check", null);
		control.executeTaskByActor("anna", 3, 9, null);
		control.executeTaskByActor("anna", 3, "check", null);
		control.executeTaskWithStatus(3, 9, "ok", null);
		control.executeTaskWithStatus(3, "check", "ok", null);
		control.advanceTaskCompletion(3, 9, 50);
		control.advanceTaskCompletion(3, "check", 50);
		control.advanceTaskCompletionByActor("anna", 3, 9, 50);
		control.advanceTaskCompletionByActor("anna", 3, "check", 50);
		control.rejectTask(3, 9);
		control.rejectTaskByActor("anna", 3, 9);
		// The task variable calls name the task by taskName only, with no task instance id.
		control.setTaskVariable(3, "check", "note", "x");
		control.setTaskVariables(3, "check", null);
		control.getTaskVariables(3, "check");
		// Only the last call needs an answer set; the others run with the null answer this test
		// starts with.
		answer = new Variable("note", "x");
		assertSame(answer, control.getTaskVariable(3, "check", "note"));
		assertSent("START_TASK_BY_TASK_ID{processInstanceId=3, taskId=9, vars=null}",
				"START_TASK_BY_TASK_NAME{processInstanceId=3, taskName=check, vars=null}",
				"START_TASK_BY_ACTOR_AND_TASK_ID{actor=anna, processInstanceId=3, taskId=9, vars=null}",
				"START_TASK_BY_ACTOR_AND_TASK_NAME{actor=anna, processInstanceId=3, taskName=check, vars=null}",
				"EXECUTE_TASK_BY_TASK_ID{processInstanceId=3, taskId=9, vars=null}",
				"EXECUTE_TASK_BY_TASK_NAME{processInstanceId=3, taskName=check, vars=null}",
				"EXECUTE_TASK_BY_ACTOR_AND_TASK_ID{actor=anna, processInstanceId=3, taskId=9, vars=null}",
				"EXECUTE_TASK_BY_ACTOR_AND_TASK_NAME{actor=anna, processInstanceId=3, taskName=check, vars=null}",
				"EXECUTE_TASK_WITH_STATUS_BY_TASK_ID{processInstanceId=3, taskId=9, taskStatus=ok, vars=null}",
				"EXECUTE_TASK_WITH_STATUS_BY_TASK_NAME{processInstanceId=3, taskName=check, taskStatus=ok, vars=null}",
				"ADVANCE_TASK_COMPLETION_BY_TASK_ID{completionPercentage=50, processInstanceId=3, taskId=9}",
				"ADVANCE_TASK_COMPLETION_BY_TASK_NAME{completionPercentage=50, processInstanceId=3, taskName=check}",
				"ADVANCE_TASK_COMPLETION_BY_ACTOR_AND_TASK_ID{actorId=anna, completionPercentage=50, processInstanceId=3, taskId=9}",
				"ADVANCE_TASK_COMPLETION_BY_ACTOR_AND_TASK_NAME{actorId=anna, completionPercentage=50, processInstanceId=3, taskName=check}",
				"REJECT_TASK_BY_TASK_ID{processInstanceId=3, taskId=9}",
				"REJECT_TASK_BY_ACTOR_AND_TASK_ID{actorId=anna, processInstanceId=3, taskId=9}",
				"SET_TASK_VARIABLE{processInstanceId=3, taskName=check, variableName=note, variableValue=x}",
				"SET_TASK_VARIABLES{processInstanceId=3, taskName=check, variables=null}",
				"GET_TASK_VARIABLES{processInstanceId=3, taskName=check}",
				"GET_TASK_VARIABLE{processInstanceId=3, taskName=check, variableName=note}");
	}

	@Test
	public void extendedControl() {
		// Built here over the same recording engine, since no field holds an extended API.
		CMDControlExtendedAPI extended = new CMDControlExtendedAPI(engine);
		// The Boolean answer is unwrapped to a primitive, as assertTrue on TRUE and then
		// assertFalse on FALSE show.
		answer = Boolean.TRUE;
		assertTrue(extended.areNodesOnSameToken(3, "check", "approve"));
		answer = Boolean.FALSE;
		assertFalse(extended.areNodesOnSameToken(3, "check", "approve"));
		extended.forceToken(3, "check", "approve");
		// Without a source task, the single-token command is sent with no sourceTaskName key,
		// while the three-argument form sends the multiple-tokens command.
		extended.forceToken(3, "approve");
		assertSent("ARE_NODES_ON_SAME_TOKEN{destTaskName=approve, processInstanceId=3, sourceTaskName=check}",
				"ARE_NODES_ON_SAME_TOKEN{destTaskName=approve, processInstanceId=3, sourceTaskName=check}",
				"FORCE_TOKEN_WITH_MULTIPLE_TOKENS{destTaskName=approve, processInstanceId=3, sourceTaskName=check}",
				"FORCE_TOKEN_WITH_SINGLE_TOKEN{destTaskName=approve, processInstanceId=3}");
	}
}
