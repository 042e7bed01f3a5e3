package org.obrinix.metadata;

/**
 * One of the values a combo may take.
 */
public class ComboItem {

	private final String label;

	public ComboItem(String label) {
		this.label = label;
	}

	/**
	 * A combo value must equal a label exactly, case included.
	 */
	public String getLabel() {
		return label;
	}
}
