package org.obrinix.tasklist.form;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.obrinix.metadata.Column;
import org.obrinix.metadata.ComboItem;
import org.obrinix.metadata.Field;
import org.obrinix.tasklist.business.ActionExecutor;
import org.obrinix.workflow.api.IControlAPI;
import org.obrinix.workflow.api.IQueryAPI;
import org.obrinix.workflow.api.Variable;

/**
 * Opens the form of a task. Its description is the file forms/PROCESS_NAME/TASK_NAME.xml on the
 * class path: a root element with a title, and field and column elements, each with an id, and
 * optionally mandatory="true", a validator regular expression and the item labels of a combo.
 */
public class FormDispatcher {

	/** The page that shows the form of a task. */
	public static final String FORM_PAGE = "taskform";

	/**
	 * Keeps the description of the task's form in the session and gives the page its title, its
	 * description and the values XML to edit: empty ones for new data, else those saved on the task.
	 *
	 * @return the form page
	 */
	public String dispatchForm(HttpServletRequest request, HttpSession session, IQueryAPI queryApi,
			IControlAPI controlApi, Long processId, Long processInstanceId, String taskName, boolean newData)
			throws DocumentException {
		// processId is unboxed for findForm, so a null one throws NullPointerException.
		URL url = findForm(queryApi, processId, taskName);
		FormDescription formDescription = url == null ? null : read(url);
		String values = null;
		// Only review loads saved values; new data, or a task with none saved, gets empty ones.
		if (!newData) {
			Variable saved = controlApi.getTaskVariable(processInstanceId, taskName, ActionExecutor.TASKFORMVALUES);
			values = saved == null ? null : (String) saved.getValue();
		}
		if (values == null) {
			values = newValues(formDescription);
		}
		if (formDescription == null) {
			// Removed so that a later save doesn't validate against a previous task's description.
			session.removeAttribute(ActionExecutor.FORMDESCRIPTION);
		} else {
			session.setAttribute(ActionExecutor.FORMDESCRIPTION, formDescription);
		}
		request.setAttribute(ActionExecutor.FORMDESCRIPTION, formDescription);
		// With no form the task name serves as title.
		request.setAttribute("formTitle", formDescription == null ? taskName : formDescription.getTitle());
		request.setAttribute(ActionExecutor.TASKFORMVALUES, values);
		return FORM_PAGE;
	}

	/** The description file of the form of a task, or null when the task has no form. */
	public static URL findForm(IQueryAPI queryApi, long processId, String taskName) {
		// Both names go into the path as they stand: process acquisto and task richiesta give
		// /forms/acquisto/richiesta.xml.
		String processName = queryApi.getProcess(processId).getName();
		return FormDispatcher.class.getResource("/forms/" + processName + "/" + taskName + ".xml");
	}

	private static FormDescription read(URL url) throws DocumentException {
		// Only direct children of the root named field or column count; a missing id or title
		// stays null.
		Element form = new SAXReader().read(url).getRootElement();
		List<Field> fields = new ArrayList<Field>();
		for (Element e : form.elements("field")) {
			// mandatory holds only for exactly "true"; a missing validator stays null and means no
			// pattern check.
			fields.add(new Field(e.attributeValue("id"), "true".equals(e.attributeValue("mandatory")),
					e.attributeValue("validator"), items(e)));
		}
		List<Column> columns = new ArrayList<Column>();
		for (Element e : form.elements("column")) {
			columns.add(new Column(e.attributeValue("id"), "true".equals(e.attributeValue("mandatory")),
					e.attributeValue("validator"), items(e)));
		}
		return new FormDescription(form.attributeValue("title"), fields, columns);
	}

	/**
	 * Never null: a field without item elements gets an empty list and is not a combo.
	 */
	private static List<ComboItem> items(Element field) {
		List<ComboItem> items = new ArrayList<ComboItem>();
		for (Element item : field.elements("item")) {
			items.add(new ComboItem(item.attributeValue("label")));
		}
		return items;
	}

	/** An empty values XML: an element for each field and one list item with each column. */
	private static String newValues(FormDescription formDescription) {
		// Root, form and list are always present, even without a description.
		Element values = DocumentHelper.createElement("taskformvalues");
		Element form = values.addElement("form");
		Element list = values.addElement("list");
		if (formDescription != null) {
			for (Field field : formDescription.getFields()) {
				form.addElement(field.getId());
			}
			// No item when there are no columns, so list stays empty, as <list/>.
			if (!formDescription.getColumns().isEmpty()) {
				Element item = list.addElement("item");
				for (Column column : formDescription.getColumns()) {
					item.addElement(column.getId());
				}
			}
		}
		return values.asXML();
	}
}
