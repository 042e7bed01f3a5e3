package org.obrinix.workflow.api;

/**
 * Controls the tokens of a process instance.
 */
public interface IControlExtendedAPI {

	boolean areNodesOnSameToken(long processInstanceId, String sourceTaskName, String destTaskName);

	void forceToken(long processInstanceId, String sourceTaskName, String destTaskName);

	/**
	 * This overload names only the destination. The other one also names the node that the token
	 * leaves.
	 */
	void forceToken(long processInstanceId, String destTaskName);
}
