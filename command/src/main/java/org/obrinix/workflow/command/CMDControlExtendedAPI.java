/*
 * Turns token queries and token moves on a process instance into CmdObject commands for the
 * constructor's engine. Like the basic control calls, each method sends a fixed command name plus
 * a fresh map of named arguments.
 */
package org.obrinix.workflow.command;

import java.util.HashMap;
import java.util.Map;

import org.obrinix.workflow.api.IControlExtendedAPI;

/**
 * Command-based implementation of {@link IControlExtendedAPI}.
 * 
 * Produces a {@link org.obrinix.workflow.command.CmdObject CmdObject} by
 * assembling the parameters passed in by the API call, and then executes the
 * CmdObject.
 */
public class CMDControlExtendedAPI implements IControlExtendedAPI {

  private ICommandBasedProcessEngine engine = null;

  /**
   * Constructor.
   * 
   * @param engine
   *          A {@link ICommandBasedProcessEngine ICommandBasedProcessEngine}
   *          implementation.
   */
  public CMDControlExtendedAPI(ICommandBasedProcessEngine engine) {
    this.engine = engine;
  }

  public boolean areNodesOnSameToken(long processInstanceId, String sourceTaskName,
      String destTaskName) {
    String method = "ARE_NODES_ON_SAME_TOKEN";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("sourceTaskName", sourceTaskName);
    paramMap.put("destTaskName", destTaskName);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    ResultObject resultObject = (ResultObject) engine.executeCmdObject(cmdObject);
    // The Boolean payload is unboxed, so a null payload throws NullPointerException and a payload
    // of another type throws ClassCastException. A null reply throws NullPointerException at
    // getResult.
    return ((Boolean) resultObject.getResult()).booleanValue();
  }

  /**
   * Passing both a source and a destination task selects the multiple-token command. The
   * two-argument overload below sends only the destination and selects the single-token command.
   */
  public void forceToken(long processInstanceId, String sourceTaskName, String destTaskName) {
    String method = "FORCE_TOKEN_WITH_MULTIPLE_TOKENS";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("sourceTaskName", sourceTaskName);
    paramMap.put("destTaskName", destTaskName);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

  public void forceToken(long processInstanceId, String destTaskName) {
    String method = "FORCE_TOKEN_WITH_SINGLE_TOKEN";
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("processInstanceId", processInstanceId);
    paramMap.put("destTaskName", destTaskName);
    CmdObject cmdObject = new CmdObject(method, paramMap);
    engine.executeCmdObject(cmdObject);
  }

}
