package org.obrinix.workflow.command;

import java.util.Map;

/**
 * A command for the engine: its name and its parameters by key. The parameter map is the one the
 * caller gave, not a copy, so entries put into it afterwards are sent too.
 */
public class CmdObject {

	private final String commandId;
	private final Map<String, Object> paramMap;

	/**
	 * Neither argument is checked or copied, so a null id or map is kept as given.
	 */
	public CmdObject(String commandId, Map<String, Object> paramMap) {
		this.commandId = commandId;
		this.paramMap = paramMap;
	}

	public String getCommandId() {
		return commandId;
	}

	public Map<String, Object> getParamMap() {
		return paramMap;
	}
}
