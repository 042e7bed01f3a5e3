/*
 * Drives TaskListServlet.handle directly with request, session and configuration proxies built
 * over plain maps, so no servlet container is needed. Each test keeps one session for its whole
 * run, gets a fresh map of request attributes on every send, and loads its engine by class name in
 * start. Helpers read the rows the servlet left in the "tasklist" attribute and post a row's ids
 * back as parameters, the way the list's buttons do.
 */
package org.obrinix.tasklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;
import org.obrinix.tasklist.business.TaskIstanceViewBean;
import org.obrinix.workflow.api.IControlAPI;
import org.obrinix.workflow.api.TaskInstance;

/**
 * The task list's actions, each request handled by the servlet's ActionExecutor over the command API
 * and the engine stand-in, in one session.
 */
public class TaskListTest {

	/**
	 * Values that the form of richiesta accepts; each refused case in
	 * saveRefusesInvalidValuesAndStoresValidOnes changes this string in one place only, so each
	 * one breaks one rule.
	 */
	private static final String VALID = "<taskformvalues><form><richiedente>Mario</richiedente><quantita>3</quantita>"
			+ "<urgenza>alta</urgenza></form><list><item><articolo>carta</articolo><prezzo>4.50</prezzo></item>"
			+ "<item><articolo>penne</articolo></item></list></taskformvalues>";

	private final TaskListServlet servlet = new TaskListServlet();
	/**
	 * The session's attributes live in this map for the whole test, so a logged-in actor stays
	 * across sends; a null parameter map does no harm because HttpSession has no getParameter for
	 * the proxy to answer.
	 */
	private final HttpSession session = backedBy(HttpSession.class, null, new HashMap<String, Object>());
	/**
	 * Replaced by each send, so it holds only what the latest request set.
	 */
	private Map<String, Object> attributes;
	private IControlAPI control;

	@Before
	public void start() throws ServletException {
		// GenericServlet.init(ServletConfig) keeps the configuration and then calls init(), which
		// reads engineClass through getInitParameter.
		servlet.init(backedBy(ServletConfig.class,
				Collections.singletonMap("engineClass", "org.obrinix.stubs.InMemoryProcessEngine"), null));
		control = servlet.processEngine.getControlAPI();
	}

	@Test
	public void logsInAndListsOwnTasks() throws ServletException {
		// With no actor in the session and no userId posted, handle does not dispatch and stays on
		// the login page.
		assertEquals("indexlogin", send());
		assertEquals("tasklist", send("userId", "mario"));
		assertEquals("[richiesta]", taskNames());
		// Logout must come first: handle stores a posted userId only when no actor is in the
		// session, so without it the next login would be ignored and the first actor would stay.
		send("action", "logout");
		send("userId", "anna");
		assertEquals("[approvazione]", taskNames());
	}

	@Test
	public void searchNarrowsTheList() throws ServletException {
		control.startByProcessName("verifica");
		send("userId", "anna");
		assertEquals("[approvazione, controllo]", taskNames());
		// Matching is a case-insensitive substring test, so "VERIF" keeps only the task of the
		// verifica process.
		send("action", "search", "searchProcess", "VERIF");
		assertEquals("[controllo]", taskNames());
		// Each send carries only its own parameters, so the process filter of the previous search
		// no longer applies here.
		send("action", "search", "searchTask", "approv");
		assertEquals("[approvazione]", taskNames());
	}

	@Test
	public void acceptStartsTheTaskAndOpensItsForm() throws ServletException {
		send("userId", "mario");
		assertEquals("taskform", post("accept", "richiesta"));
		assertEquals("Richiesta di acquisto", attributes.get("formTitle"));
		// The values newValues builds from the form's description: one empty element for each
		// field, and one list item holding an empty element for each column.
		assertEquals("<taskformvalues><form><richiedente/><quantita/><urgenza/></form>"
				+ "<list><item><articolo/><prezzo/></item></list></taskformvalues>", attributes.get("taskformvalues"));
		// The accept request showed the form, so a search is sent to fill the tasklist attribute
		// again before row reads the new status.
		send("action", "search");
		assertEquals(TaskInstance.STARTED, row("richiesta").getStatus());
	}

	@Test
	public void saveRefusesInvalidValuesAndStoresValidOnes() throws ServletException {
		send("userId", "mario");
		// Read before accept, while the attributes still hold the rows of the login request.
		long instance = row("richiesta").getProcessInstanceId();
		post("accept", "richiesta");
		String[] refused = { VALID.replace("<richiedente>Mario</richiedente>", ""), // mandatory
				VALID.replace("<quantita>3<", "<quantita>tre<"), // validator
				VALID.replace("alta", "altissima"), // combo label
				VALID.replace("<articolo>penne</articolo>", "") }; // mandatory list column
		for (String values : refused) {
			assertEquals("taskform", send("action", "save", "taskformvalues", values));
			// For each refused string the test expects the form page again, with the
			// validationError flag and the posted values kept for editing.
			assertEquals(Boolean.TRUE, attributes.get("validationError"));
			assertEquals(values, attributes.get("taskformvalues"));
		}
		// None of the refused saves may have stored anything on the task.
		assertNull(control.getTaskVariable(instance, "richiesta", "taskformvalues"));

		assertEquals("tasklist", send("action", "save", "taskformvalues", VALID));
		assertEquals(VALID, control.getTaskVariable(instance, "richiesta", "taskformvalues").getValue());

		// After a valid save the form opens with the stored values, not with empty ones.
		assertEquals("taskform", post("completeform", "richiesta"));
		assertEquals(VALID, attributes.get("taskformvalues"));
	}

	@Test
	public void completeOpensTheNextFormOfTheSameActor() throws ServletException {
		send("userId", "mario");
		long instance = row("richiesta").getProcessInstanceId();
		post("accept", "richiesta");
		assertEquals("taskform", send("action", "complete", "taskformvalues", VALID));
		assertEquals("Dettaglio della consegna", attributes.get("formTitle"));
		assertEquals(VALID, control.getTaskVariable(instance, "richiesta", "taskformvalues").getValue());
		// Index 0 relies on the actor having a single assigned task once richiesta is complete.
		assertEquals("dettaglio", servlet.processEngine.getQueryAPI().getHumanTaskInstancesAssignedToActor("mario")[0]
				.getTaskName());

		// the next task, approvazione, is anna's: back to the list
		assertEquals("tasklist", send("action", "complete", "taskformvalues", "<taskformvalues/>"));
		assertEquals("[]", taskNames());
	}

	@Test
	public void approveAndRejectStoreTheOutcome() throws ServletException {
		// Moves a second acquisto instance past its first two tasks, with null variables, so that
		// a second approvazione waits for the actor beside the one the list shows first.
		long second = control.startByProcessName("acquisto");
		control.executeTask(second, "richiesta", null);
		control.executeTask(second, "dettaglio", null);
		send("userId", "anna");
		// row returns the first matching row, so this is the instance listed first.
		long first = row("approvazione").getProcessInstanceId();
		post("accept", "approvazione");
		// The test expects the stored message to be the posted values with an esito element that
		// holds the name of the pressed button.
		assertEquals("tasklist", send("action", "approva", "taskformvalues", "<taskformvalues><form/></taskformvalues>"));
		assertTrue(((String) control.getTaskVariable(first, "approvazione", "XML_MESSAGE").getValue())
				.contains("<taskformvalues><form/><esito>approva</esito></taskformvalues>"));
		assertEquals("[controllo, approvazione]", taskNames());

		// With the first approvazione done, row now finds the second instance's task.
		post("accept", "approvazione");
		send("action", "respingi", "taskformvalues", "<taskformvalues><form/></taskformvalues>");
		assertTrue(((String) control.getTaskVariable(second, "approvazione", "XML_MESSAGE").getValue())
				.contains("<esito>respingi</esito>"));
		assertEquals("[controllo]", taskNames());
	}

	@Test
	public void releaseMakesTheTaskReadyAgain() throws ServletException {
		send("userId", "mario");
		post("accept", "richiesta");
		send("action", "search");
		assertEquals("tasklist", post("release", "richiesta"));
		assertEquals(TaskInstance.READY, row("richiesta").getStatus());
	}

	@Test
	public void logoutForgetsTheActor() throws ServletException {
		send("userId", "mario");
		assertEquals("indexlogin", send("action", "logout"));
		// After logout any action ends on the login page, because handle dispatches only while an
		// actor is in the session.
		assertEquals("indexlogin", send("action", "search"));
	}

	/** Posts a button of the task list's row of the task. */
	private String post(String action, String taskName) throws ServletException {
		TaskIstanceViewBean row = row(taskName);
		// Ids go as strings because request parameters are strings; the empty-string concatenation
		// turns each long into one.
		return send("action", action, "processId", "" + row.getProcessId(), "processInstanceId",
				"" + row.getProcessInstanceId(), "taskName", taskName, "taskInstanceId", "" + row.getTaskInstanceId());
	}

	private String send(String... parameters) throws ServletException {
		Map<String, String> values = new HashMap<String, String>();
		// Parameters come as name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at the missing value.
		for (int i = 0; i < parameters.length; i += 2) {
			values.put(parameters[i], parameters[i + 1]);
		}
		attributes = new HashMap<String, Object>();
		return servlet.handle(backedBy(HttpServletRequest.class, values, attributes), session);
	}

	@SuppressWarnings("unchecked")
	private List<TaskIstanceViewBean> rows() {
		// Unchecked cast of what the last request put under "tasklist"; it is null when that
		// request did not show the list.
		return (List<TaskIstanceViewBean>) attributes.get("tasklist");
	}

	private TaskIstanceViewBean row(String taskName) {
		for (TaskIstanceViewBean row : rows()) {
			if (row.getTaskName().equals(taskName)) {
				return row;
			}
		}
		// Fails with a message naming the task instead of returning null.
		throw new AssertionError("No task " + taskName + " in the list");
	}

	private String taskNames() {
		List<String> names = new ArrayList<String>();
		for (TaskIstanceViewBean row : rows()) {
			names.add(row.getTaskName());
		}
		return names.toString();
	}

	/** A request, session or servlet configuration backed by maps of parameters and attributes. */
	private static <T> T backedBy(Class<T> type, Map<String, String> parameters, Map<String, Object> attributes) {
		// Each proxy answers only the methods listed below; any other call throws
		// UnsupportedOperationException, so servlet code that starts using a new method fails at
		// once and shows its name.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getParameter":
			case "getInitParameter":
				// Requests and servlet configurations read the same parameter map, so one helper
				// builds both.
				return parameters.get(args[0]);
			case "getParameterNames":
				return Collections.enumeration(parameters.keySet());
			case "getAttribute":
				return attributes.get(args[0]);
			case "setAttribute":
				attributes.put((String) args[0], args[1]);
				return null;
			case "removeAttribute":
				attributes.remove(args[0]);
				return null;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		}));
	}
}
