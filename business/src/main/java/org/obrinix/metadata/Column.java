package org.obrinix.metadata;

import java.util.List;

/**
 * A column of the list of a form: each item of the list has a value for it.
 */
public class Column extends BaseField {

	/**
	 * Checked once for each item of the posted list.
	 */
	public Column(String id, boolean mandatory, String validator, List<ComboItem> items) {
		super(id, mandatory, validator, items);
	}
}
