package org.obrinix.workflow.command;

/**
 * An engine that executes commands. The answer is a {@link ResultObject}.
 */
public interface ICommandBasedProcessEngine {

	/**
	 * Declared to return Object, so a caller must cast the answer to ResultObject.
	 */
	Object executeCmdObject(CmdObject cmdObject);
}
