package org.obrinix.metadata;

import java.util.List;

/**
 * A field of a form.
 */
public class Field extends BaseField {

	/**
	 * Checked against its element directly under form.
	 */
	public Field(String id, boolean mandatory, String validator, List<ComboItem> items) {
		super(id, mandatory, validator, items);
	}
}
