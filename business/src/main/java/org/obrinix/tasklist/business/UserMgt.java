package org.obrinix.tasklist.business;

import javax.servlet.http.HttpSession;

/**
 * The logged-in actor, kept in the session under {@link ActionExecutor#ACTOR_ID}.
 */
public class UserMgt {

	private HttpSession session;

	/**
	 * Must be set before the other methods, which read this session; ActionExecutor sets it on
	 * every request.
	 */
	public void setSession(HttpSession session) {
		this.session = session;
	}

	public String retrieveActorID() {
		return (String) session.getAttribute(ActionExecutor.ACTOR_ID);
	}

	public void removeUserId() {
		session.removeAttribute(ActionExecutor.ACTOR_ID);
	}
}
