package org.obrinix.metadata;

import java.util.List;

/**
 * What a form description says of one value: its id, whether it must be given, the regular
 * expression it must match and, for a combo, the labels it may take.
 */
public class BaseField {

	private final String id;
	private final boolean mandatory;
	/**
	 * Matched by String.matches, so against the whole text: "[0-9]+" accepts "3" and refuses "3a".
	 */
	private final String validator;
	private final List<ComboItem> items;

	public BaseField(String id, boolean mandatory, String validator, List<ComboItem> items) {
		this.id = id;
		this.mandatory = mandatory;
		this.validator = validator;
		this.items = items;
	}

	public String getId() {
		return id;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/** The regular expression the value must match, or null. */
	public String getValidator() {
		return validator;
	}

	/**
	 * A combo is a field with at least one item. items must not be null; FormDispatcher always
	 * gives a list, empty for a plain field.
	 */
	public boolean isCombo() {
		return !items.isEmpty();
	}

	public List<ComboItem> getItems() {
		return items;
	}
}
