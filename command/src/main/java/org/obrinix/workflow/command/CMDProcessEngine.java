package org.obrinix.workflow.command;

import org.obrinix.workflow.api.IControlAPI;
import org.obrinix.workflow.api.IProcessEngine;
import org.obrinix.workflow.api.IQueryAPI;

/**
 * The {@link IProcessEngine} whose APIs send their calls as commands to an
 * {@link ICommandBasedProcessEngine}.
 */
public class CMDProcessEngine implements IProcessEngine {

	private final IQueryAPI queryApi;
	private final IControlAPI controlApi;

	/**
	 * Both APIs wrap the same engine and are built once, so each getter returns the same object on
	 * every call.
	 */
	public CMDProcessEngine(ICommandBasedProcessEngine engine) {
		queryApi = new CMDQueryAPI(engine);
		controlApi = new CMDControlAPI(engine);
	}

	public IQueryAPI getQueryAPI() {
		return queryApi;
	}

	public IControlAPI getControlAPI() {
		return controlApi;
	}
}
