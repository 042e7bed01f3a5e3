package org.obrinix.workflow.api;

/**
 * A value that a process instance takes in place of the one it held when it is restarted.
 */
public class ModifiedMessage extends Variable {

	public ModifiedMessage(String name, Object value) {
		// This class adds no fields. The name and the value are kept by Variable.
		super(name, value);
	}
}
