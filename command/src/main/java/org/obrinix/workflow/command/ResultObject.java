package org.obrinix.workflow.command;

import java.util.List;

import javax.activation.DataHandler;

/**
 * The answer of the engine to a command: a result and the documents attached to it.
 */
public class ResultObject {

	private final Object result;
	private final List<DataHandler> attachments;

	/**
	 * Neither value is checked or copied, and both may be null; the test's engine passes null for
	 * both.
	 */
	public ResultObject(Object result, List<DataHandler> attachments) {
		this.result = result;
		this.attachments = attachments;
	}

	public Object getResult() {
		return result;
	}

	public List<DataHandler> getAttachments() {
		return attachments;
	}
}
