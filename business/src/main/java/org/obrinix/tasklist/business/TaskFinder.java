package org.obrinix.tasklist.business;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.obrinix.tasklist.form.FormDispatcher;
import org.obrinix.workflow.api.IQueryAPI;
import org.obrinix.workflow.api.TaskInstance;

/**
 * Finds the task instances of the logged-in actor.
 */
public class TaskFinder {

	/** Request parameters of the search form: part of a process name, part of a task name. */
	public static final String SEARCH_PROCESS = "searchProcess";
	public static final String SEARCH_TASK = "searchTask";

	private final HttpServletRequest request;
	private final IQueryAPI queryApi;
	private final UserMgt userMgt;

	public TaskFinder(HttpServletRequest request, IQueryAPI queryApi, UserMgt userMgt) {
		this.request = request;
		this.queryApi = queryApi;
		this.userMgt = userMgt;
	}

	/**
	 * @return the open task instances of the actor, narrowed by the search form's fields when given
	 */
	public List<TaskIstanceViewBean> searchTasks() {
		// Read from this request only; a request that doesn't post them gets the whole list.
		String processName = request.getParameter(SEARCH_PROCESS);
		String taskName = request.getParameter(SEARCH_TASK);
		List<TaskIstanceViewBean> result = new ArrayList<TaskIstanceViewBean>();
		// The engine's order is kept.
		for (TaskInstance taskInstance : queryApi.getHumanTaskInstancesForActor(userMgt.retrieveActorID())) {
			if (contains(taskInstance.getProcessName(), processName) && contains(taskInstance.getTaskName(), taskName)) {
				result.add(new TaskIstanceViewBean(taskInstance));
			}
		}
		return result;
	}

	/**
	 * Case-insensitive substring match; the search is trimmed, the value isn't. A null or blank
	 * search matches all, and "VERIF" matches "verifica".
	 */
	private static boolean contains(String value, String search) {
		return search == null || value.toLowerCase().contains(search.trim().toLowerCase());
	}

	/**
	 * @return whether the task of the instance has a form description
	 */
	public boolean checkForm(TaskInstance taskInstance) {
		// Same lookup accept uses, so true means the form description will be found.
		return FormDispatcher.findForm(queryApi, taskInstance.getProcessId(), taskInstance.getTaskName()) != null;
	}
}
