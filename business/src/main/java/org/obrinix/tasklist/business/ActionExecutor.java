/*
 * Turns a tasklist web request into calls on a workflow engine and returns the name of the page to
 * show next. dispatchAction reads the "action" parameter and merges the process and task
 * identifiers kept in the HTTP session with those sent in the request. It then hands them to one
 * handler; a missing or unknown action falls back to the task list. Handlers store submitted form
 * XML as task variables, execute, start or reject tasks for the current actor, and set or clear
 * the session keys that tie the user to the open task. After a task is executed, a single
 * follow-up task can be opened directly through acceptTask instead of showing the list.
 */
package org.obrinix.tasklist.business;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.obrinix.metadata.BaseField;
import org.obrinix.metadata.Column;
import org.obrinix.metadata.ComboItem;
import org.obrinix.metadata.Field;
import org.obrinix.tasklist.form.FormDescription;
import org.obrinix.tasklist.form.FormDispatcher;
import org.obrinix.workflow.api.IControlAPI;
import org.obrinix.workflow.api.IProcessEngine;
import org.obrinix.workflow.api.IQueryAPI;
import org.obrinix.workflow.api.TaskInstance;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Used to delegate the elaboration of the user actions
 */
public class ActionExecutor 
{
	private final Logger logger = LoggerFactory
			.getLogger(ActionExecutor.class);
	/**
	 * Both engine interfaces are fetched once in the constructor: queryApi serves lookups and is
	 * handed to TaskFinder and FormDispatcher, while controlApi changes task state and task
	 * variables.
	 */
	private final IQueryAPI queryApi;
	private final IControlAPI controlApi;
	/**
	 * Supplies the current actor id; it is rebound to the caller's session at the start of every
	 * dispatchAction call.
	 */
	private UserMgt userMgt;
	
    /**
     * Keys shared by session attributes, request parameters and request attributes;
     * PROCESSINSTANCEID, TASKNAME and PROCESSID hold the task the user has open between requests,
     * and TASKFORMVALUES also names the task variable the form XML is saved under.
     */
    public static final String FORMDESCRIPTION = "formDescription";
    public static final String PROCESSINSTANCEID = "processInstanceId";
    public static final String TASKNAME = "taskName";
    public static final String PROCESSID = "processId";
    public static final String TASKFORMVALUES = "taskformvalues";
    public static final String VALIDATIONERROR = "validationError";
    public static final String ACTOR_ID = "obrinix-actorname";
    
    // Switches for reviewing data vs generating new input data
    public static boolean NEW_DATA = true;
    /**
     * These flags are the last argument to FormDispatcher.dispatchForm: acceptTask passes NEW_DATA
     * and completeFormTask passes REVIEW_DATA.
     */
    public static boolean REVIEW_DATA = false;

	public ActionExecutor(IProcessEngine processEngine, UserMgt userMgt) 
	{
		queryApi = processEngine.getQueryAPI();
		controlApi = processEngine.getControlAPI();
		this.userMgt = userMgt;
	}


	/**
	 * Main method<br/>
	 * The main action parameter value is inside the action variable.
	 * It's used to dispatch the main functionality of the application
	 * 
	 * @param request The servlet request
	 * @param session the HTTP session
	 * @return 	the forward page to be taken
	 */
	public String dispatchAction(HttpServletRequest request, HttpSession session) throws ServletException 
	{
		String action = request.getParameter("action");
		// Done first, so the actor lookups below and in every handler use this request's session.
		userMgt.setSession(session);
		logger.debug("Value of the actorId from UserMgt "+userMgt.retrieveActorID());
		
		// Logs every request parameter at debug level, the form XML included.
		for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();)
		{
			String name = e.nextElement();
			logger.debug("{} = {}", name, request.getParameter(name));
		}
		
		if (action!=null)
		{
			// Starts from the identifiers saved in the session by acceptTask or completeFormTask;
			// taskInstanceId is never read from the session, only from the request.
			String page = (String) session.getAttribute("page");
			Long processId   = (Long)session.getAttribute(PROCESSID);
			Long processInstanceId = (Long)session.getAttribute(PROCESSINSTANCEID);
			Long taskInstanceId = null;
			String taskName = (String)session.getAttribute(TASKNAME);
			logger.debug("dispatch processId = {}", processId);
			logger.debug("dispatch processInstanceId = {}", processInstanceId);
			logger.debug("dispatch taskName = {}", taskName);
			
			// Request parameters override the session only while the user is on the task list or
			// no page is stored. A missing processId or processInstanceId keeps the session value,
			// but taskName is always taken from the request and becomes null when absent. Example:
			// page "tasklist", request processId=7 and no processInstanceId gives processId 7 and
			// the session's processInstanceId. On any other page taskInstanceId stays null.
			if (page == null || "tasklist".equals(page))
			{
				String processIdString = request.getParameter(PROCESSID);
				if (processIdString!=null)
					processId = Long.parseLong(processIdString);
				
				String processInstanceIdString = request.getParameter(PROCESSINSTANCEID);
				if (processInstanceIdString!=null)
					processInstanceId = Long.parseLong(processInstanceIdString);
				
				taskName = request.getParameter(TASKNAME);
				
				String taskInstanceIdString = request.getParameter("taskInstanceId");
				if (taskInstanceIdString!=null)
					taskInstanceId = Long.parseLong(taskInstanceIdString);
			}	
			logger.debug("dispatch processId = {}", processId);
			logger.debug("dispatch processInstanceId = {}", processInstanceId);
			logger.debug("dispatch taskName = {}", taskName);
			logger.debug("dispatch userId = {}",userMgt.retrieveActorID());
			
			// Actions are matched in this order and each returns its handler's page; "search" and
			// any unmatched action both end on the task list.
			if (action.equals("save"))
			{
				return saveTask(request, session, processInstanceId, taskName);
			}
			
			if (action.equals("complete"))
			{
				return completeTask(request, session, processId, processInstanceId, taskName);
			}

			if (action.equals("completeform"))
			{
				return completeFormTask(request, session, processId, processInstanceId, taskName);
			}
			
			if (action.equals("release"))
			{
				return releaseTask(request, session, processInstanceId, taskInstanceId);
			}
			
			if (action.equals("accept"))
			{
				return acceptTask(request, session, processId, processInstanceId, taskName);
			}

			if (action.equals("search"))
				return getTaskList(request);    
			
            if ("respingi".equals(action))
            	return respingiTask(request, session, processId, processInstanceId,taskName);
            
            if ("approva".equals(action))
            	return approvaTask(request, session, processId, processInstanceId,taskName);
            
            if ("logout".equals(action)){
            	return logoutUser(request, session, userMgt);
            }
		}

		// Reached when the action parameter is missing or matches none of the names above.
		return getTaskList(request);
	}

	/**
	 * Clears the user id in userMgt and the request's logout and userId attributes, then returns
	 * the login page name; the session task keys are left as they are.
	 */
	public String logoutUser(HttpServletRequest request, HttpSession session, UserMgt userMgt){
		userMgt.removeUserId();
		request.removeAttribute("logout");
		request.removeAttribute("userId");
		return "indexlogin";
	}

    /**
     * Same flow as respingiTask; only the outcome text written into the form XML differs.
     */
    public String approvaTask(HttpServletRequest request,
            final HttpSession session, final Long processId, final Long processInstanceId, final String taskName) throws ServletException {
        return approvaRespingi(request, session, processId, processInstanceId, taskName, "approva");
    }

    public String respingiTask(HttpServletRequest request,
            final HttpSession session, final Long processId, final Long processInstanceId, final String taskName) throws ServletException {
        return approvaRespingi(request, session, processId, processInstanceId, taskName, "respingi");
    }

    /**
     * The last argument is both the debug label and the text of the "esito" element added to the
     * form XML.
     */
    private String approvaRespingi(HttpServletRequest request,
            final HttpSession session, final Long processId, final Long processInstanceId, final String taskName, final String approvaRespingi) throws ServletException {

        String taskformvalues = request.getParameter("taskformvalues");
        logger.debug("{} processInstanceId = {}", approvaRespingi, processInstanceId);
        logger.debug("{} taskName = {}", approvaRespingi, taskName);
        logger.debug("{} taskformvalues = {}", approvaRespingi, taskformvalues);

        // Aggiungo xml dati con esito
        Document d;
        try {
            // A parse error is rethrown as ServletException, so no variable is set and the task is
            // not executed.
            d = parseFormValues(taskformvalues);
        } catch (DocumentException e) {
            throw new ServletException(e);
        }
        
        // Appends an esito element under the submitted root and saves the whole document as the
        // XML_MESSAGE task variable, not as TASKFORMVALUES. Example: a root holding only a form
        // element, with action "approva", gains a second child esito whose text is "approva".
        d.getRootElement().addElement("esito").setText(approvaRespingi);
        controlApi.setTaskVariable(processInstanceId, taskName, "XML_MESSAGE", d.asXML());

        String actorId = userMgt.retrieveActorID();

            // Without an actor id the task is not executed and nextTaskInstances stays null, so
            // the method ends on the task list.
            TaskInstance[] nextTaskInstances = null;
            if (actorId != null) {
                controlApi.executeTaskByActor(actorId, processInstanceId, taskName, null);
                // Fetches every human task instance of this process instance for the actor,
                // whatever its status.
                nextTaskInstances = queryApi.getHumanTaskInstancesForActorAndProcess(
                        processInstanceId, actorId);
            }
        
        // remove attributes from session
        session.removeAttribute(FORMDESCRIPTION);

        
        // Counts every returned instance, not only READY ones. With exactly one, the session task
        // keys are cleared and that task is opened through acceptTask if it is READY and
        // TaskFinder.checkForm accepts it; otherwise the list is shown. Two instances go to the
        // list even if only one is READY.
        if (nextTaskInstances != null && nextTaskInstances.length == 1) {
        	
        	// Automaticamente devo aprire il task con form succesivo
        	String nextTaskName = nextTaskInstances[0].getTaskName();
        	TaskFinder tf = new TaskFinder(request, this.queryApi, this.userMgt);
        	
        	// remove attributes from session
        	session.removeAttribute(TASKNAME);
        	session.removeAttribute(PROCESSINSTANCEID);
        	session.removeAttribute(PROCESSID);
        	// A way to know if it's possible to take this task
            if (nextTaskInstances[0].getStatus() != TaskInstance.READY) {
                return getTaskList(request);
            }
            
            if (!tf.checkForm(nextTaskInstances[0])){
            	return getTaskList(request);
            }
            
        	// then
            return acceptTask(request, session, processId, processInstanceId, nextTaskName);
        } 
        
        return getTaskList(request);
    }
    
	/**
	 * Stores the form XML as a task variable without executing the task.
	 */
	public String saveTask(HttpServletRequest request, final HttpSession session, final Long processInstanceId, final String taskName) throws ServletException 
	{
        String taskformvalues = request.getParameter(TASKFORMVALUES);

        // A missing parameter is an error here, unlike in completeTask where saving is simply
        // skipped.
        if (taskformvalues == null) {
            throw new ServletException("taskformvalues null!");
        }

        // validations
        if (!validateForm(request, session, taskformvalues)) {
            // formDescription is non-null here, because validateForm accepts everything when it is
            // missing. The form is shown again: the description and the rejected XML go into
            // request attributes with validationError set, and the session keys are kept so the
            // task stays open.
            FormDescription formDescription = (FormDescription)session.getAttribute(FORMDESCRIPTION);
            request.setAttribute(FORMDESCRIPTION, formDescription);
            request.setAttribute(TASKFORMVALUES, taskformvalues);
            request.setAttribute("formTitle", formDescription.getTitle());
            request.setAttribute(VALIDATIONERROR, true);
            // reuse the same page configured in session
            return (String) session.getAttribute("page");
        }
        
        // save
        controlApi.setTaskVariable(
        		processInstanceId, 
        		taskName, 
        		TASKFORMVALUES, 
        		taskformvalues);
        
        // remove attributes from session
        session.removeAttribute(FORMDESCRIPTION);
        // Clearing these keys unlinks the session from the task, so the next tasklist request
        // starts without a current task.
        session.removeAttribute(TASKNAME);
        session.removeAttribute(PROCESSINSTANCEID);
        session.removeAttribute(PROCESSID);
        
        return getTaskList(request);
	}

    /**
     * Saves the form XML if sent, executes the task for the current actor, then either opens the
     * next task or returns to the list.
     */
    public String completeTask(HttpServletRequest request, final HttpSession session, 
            final Long processId, final Long processInstanceId, final String taskName) throws ServletException 
    {
        String taskformvalues = request.getParameter(TASKFORMVALUES);

        logger.debug("complete processInstanceId = {}", processInstanceId);
        logger.debug("complete taskName = {}", taskName);
        logger.debug("complete taskformvalues = {}", taskformvalues);

        if (taskformvalues != null) {
            controlApi.setTaskVariable(
                    processInstanceId, 
                    taskName, 
                    TASKFORMVALUES, 
                    taskformvalues);
        }
        logger.debug("no form");
                
        String actorId = userMgt.retrieveActorID();
        TaskInstance[] nextTaskInstances = null;
        // Only READY instances are collected here, so other instances of the same actor do not
        // stop the automatic advance.
        ArrayList<TaskInstance> nextGeneratedTaskInstancesList = new ArrayList<TaskInstance>();
        
        if (actorId != null) {
            controlApi.executeTaskByActor(actorId, processInstanceId, taskName, null);
            nextTaskInstances = queryApi.getHumanTaskInstancesForActorAndProcess(
                    processInstanceId, actorId);
            
            // Trovo i task che si possono aprire (status 1)
            if (nextTaskInstances != null){
            	for(TaskInstance t:nextTaskInstances) {
            		if (t.getStatus()==TaskInstance.READY){
            			nextGeneratedTaskInstancesList.add(t);
            		}
            	}
           }
        }
        
        // remove attributes from session
        session.removeAttribute(FORMDESCRIPTION);
       
        // The advance needs exactly one READY instance and the tasklist bundle's advance.form
        // equal to "automatic". The bundle is read even when no task was executed. Example: two
        // READY instances lead to the task list even with "automatic" set.
        String advanceNextForm = getAdvanceNextForm();
        if (nextGeneratedTaskInstancesList != null && 
        	nextGeneratedTaskInstancesList.size() == 1 && "automatic".equals(advanceNextForm)) 
        {
        	// Automaticamente devo aprire il task con form successivo 
        	// perchè nel bundle tasklist ho la property advance.form=automatic
        	
        	String nextTaskName = nextGeneratedTaskInstancesList.get(0).getTaskName();
        	TaskFinder tf = new TaskFinder(request, this.queryApi, this.userMgt);
        	
        	// remove attributes from session
        	session.removeAttribute(TASKNAME);
        	// Cleared before acceptTask, which stores the next task's keys again.
        	session.removeAttribute(PROCESSINSTANCEID);
        	session.removeAttribute(PROCESSID);

        	// A way to know if it's possible to take this task
            if (nextGeneratedTaskInstancesList.get(0).getStatus() != TaskInstance.READY) {
                return getTaskList(request);
            }
            
            if (!tf.checkForm(nextGeneratedTaskInstancesList.get(0))){
            	return getTaskList(request);
            }
        	// then
            return acceptTask(request, session, processId, processInstanceId, nextTaskName);
        }
        
        return getTaskList(request);
    }

    /**
     * Stores the task identifiers in the session and shows the form with REVIEW_DATA, without
     * calling startTaskByActor as acceptTask does. Only form parse errors are wrapped; other
     * exceptions propagate unchanged.
     */
    private String completeFormTask(HttpServletRequest request,
    		final HttpSession session, final Long processId, final Long processInstanceId, final String taskName) throws ServletException {
		 // set session parameters
        session.setAttribute(TASKNAME, taskName);
        session.setAttribute(PROCESSINSTANCEID, processInstanceId);
        session.setAttribute(PROCESSID, processId);
        
        FormDispatcher fd = new FormDispatcher();
        String page;

        try {
            page = fd.dispatchForm(request, session, queryApi, controlApi, processId, processInstanceId, taskName, REVIEW_DATA);
        } catch (DocumentException e) {
            logger.error("Error parsing form!", e);
            throw new ServletException(e);
        } 

        return page;
	}

    /**
     * taskInstanceId is only filled by dispatchAction when the request comes from the task list.
     * Only FORMDESCRIPTION is removed; the other session keys stay.
     */
    public String releaseTask(HttpServletRequest request, 
            final HttpSession session, final Long processInstanceId, final Long taskInstanceId) throws ServletException {
        String actorId = userMgt.retrieveActorID();
        controlApi.rejectTaskByActor(actorId, processInstanceId, taskInstanceId);
        // remove attributes from session
        session.removeAttribute(FORMDESCRIPTION);
        return getTaskList(request);
    }
    
    /**
     * Stores the identifiers in the session before dispatching the form, so a following save or
     * complete request finds them. The task is started for the actor only after the form page is
     * resolved, so a form error leaves it unstarted.
     */
    public String acceptTask(HttpServletRequest request, 
            final HttpSession session, final Long processId, final Long processInstanceId, final String taskName) throws ServletException {
        logger.debug("accept TaskName = {}", taskName);
        logger.debug("accept ProcessInstanceId = {}", processInstanceId);
        logger.debug("accept ProcessId = {}", processId);
        
        String page;

        try {
            // This NullPointerException is caught below and rethrown inside a ServletException,
            // like every other failure in the block.
            if (taskName == null || processInstanceId == null || processId == null) {
                throw new NullPointerException("TaskName or ProcessInstanceId or ProcessId null!");
            }
    
            // set session parameters
            session.setAttribute(TASKNAME, taskName);
            session.setAttribute(PROCESSINSTANCEID, processInstanceId);
            session.setAttribute(PROCESSID, processId);
            
            FormDispatcher formDispatcher = new FormDispatcher();
            page = formDispatcher.dispatchForm(
                    request, session, queryApi, controlApi, processId, processInstanceId, taskName, NEW_DATA);
            String actorId = userMgt.retrieveActorID();
    
            if (actorId != null) {
                controlApi.startTaskByActor(actorId, processInstanceId, taskName, null);
            }
        } catch (Exception e) {
            logger.error("Error accepting task", e);
            throw new ServletException(e);
        }

        return page;
    }

    /**
     * Gets the task list for the current user
     * 
     * @param request The HTTP request
     * @return The human task instances active associated to the current user
     */
	private String getTaskList(HttpServletRequest request) 
	{
        TaskFinder taskFinder = new TaskFinder(request, this.queryApi, this.userMgt);
        List<TaskIstanceViewBean> result = taskFinder.searchTasks();
        request.setAttribute("tasklist", result);
		return "tasklist";
	}

	/**
	 * Validate the fields
	 * 
	 * @param request the request
	 * @param taskformvalues XML rappresentation of the user inserted values
	 * @return true if the values are valid
	 * @throws ServletException 
	 */
    private boolean validateForm(HttpServletRequest request, final HttpSession session, final String taskformvalues) throws ServletException {
    	FormDescription formDescription = (FormDescription)session.getAttribute(FORMDESCRIPTION);
		// Without a stored form description there is nothing to check against, so any XML is
		// accepted.
		if (formDescription == null) {
			return true;
		}
		
    	List<Field>  fields = formDescription.getFields();
    	List<Column>  columns = formDescription.getColumns();    

        try {
            Document xml = parseFormValues(taskformvalues);
    
            // Fields validation
            for (Field field:fields) {
                // Each field is looked up by its id under /taskformvalues/form; a missing element
                // reaches checkBaseField as null. The first failing field ends the check.
                Node fieldNode = xml.selectSingleNode("/taskformvalues/form/" + field.getId());
                if (!checkBaseField(field, fieldNode)) {
                    return false;
                }
            }
    
            // Table validation
            @SuppressWarnings("unchecked")
            List<Node> items = xml.selectNodes("/taskformvalues/list/*");
    
            // Every child of /taskformvalues/list is a row, and every column is checked in each
            // row. With no rows, no column is checked, even a mandatory one.
            for (Node item:items) {
                for (Column column:columns) {
                    Node columnNode = item.selectSingleNode(column.getId());
                    if (!checkBaseField(column, columnNode)) {
                        return false;
                    }
                }
            }
        } catch (DocumentException e) {
            throw new ServletException(e);
        }
        return true;
    }

    /**
     * Each call builds a new SAXReader with external general and parameter entities and external
     * DTD loading turned off. If the parser rejects one of these features, the call fails with a
     * DocumentException instead of parsing.
     */
    private Document parseFormValues(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        // Any entity the parser still asks to resolve gets empty content rather than being
        // fetched.
        reader.setEntityResolver(new org.xml.sax.EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader.read(new InputSource(new StringReader(text)));
    }

    /**
     * A mandatory field must be present. A present value must match the whole validator pattern,
     * since String.matches requires a full match, and a combo value must equal one of the item
     * labels. Example: validator "[0-9]+" accepts "42" but rejects "42a". An absent optional field
     * passes. An empty element counts as present, so it passes a mandatory check unless the
     * validator rejects the empty string.
     */
    private boolean checkBaseField(BaseField field, Node fieldNode) {
        if (field.isMandatory() && (fieldNode == null)) {
            return false;
        } else if (fieldNode != null) {
            // value isn't null
            String fieldValue = fieldNode.getStringValue();
            if (field.getValidator() != null 
                    && !fieldValue.matches(field.getValidator())) {
                return false;
            }
            if (field.isCombo()) {
                // Compared against item labels only.
                List<String> labels = new ArrayList<String>(field.getItems().size());
                for (ComboItem ci : field.getItems()) {
                    labels.add(ci.getLabel());
                }
                if (!labels.contains(fieldValue)) {
                    return false;
                }
            }
        }
        return true;
    }

    
    /**
     * Reads advance.form from the "tasklist" bundle on every call; getBundle and getString throw
     * MissingResourceException when the bundle or the key is missing.
     */
    public String getAdvanceNextForm(){
    	ResourceBundle res = ResourceBundle.getBundle("tasklist");
    	return res.getString("advance.form");
    }
}
