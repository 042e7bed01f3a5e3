package org.obrinix.tasklist.form;

import java.util.List;

import org.obrinix.metadata.Column;
import org.obrinix.metadata.Field;

/**
 * The description of the form of a task: its title, its fields and the columns of its list.
 */
public class FormDescription {

	/**
	 * Built by FormDispatcher and kept in the session while the form is open, so save validates
	 * against it.
	 */
	private final String title;
	private final List<Field> fields;
	private final List<Column> columns;

	public FormDescription(String title, List<Field> fields, List<Column> columns) {
		this.title = title;
		this.fields = fields;
		this.columns = columns;
	}

	public String getTitle() {
		return title;
	}

	public List<Field> getFields() {
		return fields;
	}

	public List<Column> getColumns() {
		return columns;
	}
}
