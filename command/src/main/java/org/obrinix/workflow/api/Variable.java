package org.obrinix.workflow.api;

/**
 * A named value: a process or task variable, or a property of a process.
 */
public class Variable {

	private final String name;
	/**
	 * The value may be of any type, including null. toString then shows "x=null".
	 */
	private final Object value;

	public Variable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
