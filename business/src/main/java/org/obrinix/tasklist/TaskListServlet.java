package org.obrinix.tasklist;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.obrinix.tasklist.business.ActionExecutor;
import org.obrinix.tasklist.business.UserMgt;
import org.obrinix.workflow.api.IProcessEngine;
import org.obrinix.workflow.command.CMDProcessEngine;
import org.obrinix.workflow.command.ICommandBasedProcessEngine;

/**
 * The task list's start: joins the engine named by the init-param engineClass to the command
 * API, and hands each request of a logged-in actor to an {@link ActionExecutor}.
 */
public class TaskListServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The engine, joined to the command API; tests read it. */
	IProcessEngine processEngine;

	/**
	 * engineClass must name an ICommandBasedProcessEngine with an accessible no-argument
	 * constructor; any reflection failure keeps the servlet from starting.
	 */
	public void init() throws ServletException {
		try {
			processEngine = new CMDProcessEngine((ICommandBasedProcessEngine) Class
					.forName(getInitParameter("engineClass")).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Must come before any parameter is read, or posted non-ASCII values are decoded with the
		// container's default.
		request.setCharacterEncoding("UTF-8");
		String page = handle(request, request.getSession());
		request.getRequestDispatcher("/WEB-INF/jsp/" + page + ".jsp").forward(request, response);
	}

	/**
	 * Logs in the posted userId, then dispatches the request.
	 *
	 * @return the page to show, kept in the session as "page"
	 */
	String handle(HttpServletRequest request, HttpSession session) throws ServletException {
		String userId = request.getParameter("userId");
		// Only the first non-blank userId logs in; later ones are ignored until logout removes the
		// actor.
		if (session.getAttribute(ActionExecutor.ACTOR_ID) == null && userId != null && !userId.trim().isEmpty()) {
			session.setAttribute(ActionExecutor.ACTOR_ID, userId.trim());
		}
		String page = "indexlogin";
		if (session.getAttribute(ActionExecutor.ACTOR_ID) != null) {
			page = new ActionExecutor(processEngine, new UserMgt()).dispatchAction(request, session);
		}
		// The next dispatchAction reads this to decide whether posted ids are taken.
		session.setAttribute("page", page);
		return page;
	}
}
