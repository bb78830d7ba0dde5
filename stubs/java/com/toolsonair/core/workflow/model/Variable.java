// Stand-in for the engine's variable: a value of one type.
package com.toolsonair.core.workflow.model;

public class Variable<T> {

	T value;

	public Variable(T _value) {
		value = _value;
	}

	public T get() {
		return value;
	}

	public void set(T _value) {
		value = _value;
	}

	/**
	 * @return true while there is no value, or its text is empty
	 */
	public boolean isEmpty() {
		return value == null || value.toString().isEmpty();
	}
}
