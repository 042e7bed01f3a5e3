package org.obrinix.workflow.api;

/**
 * The workflow engine as its clients see it: the query and control APIs.
 */
public interface IProcessEngine {

	IQueryAPI getQueryAPI();

	IControlAPI getControlAPI();
}
