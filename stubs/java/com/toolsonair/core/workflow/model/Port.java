// Stand-in for the engine's port: a unit's variable, found by its uid. A change of its value
// is told to the listener set on the port and, for an input, to the unit's input listener.
package com.toolsonair.core.workflow.model;

import java.util.Objects;
import java.util.function.Consumer;

public class Port<T> extends Variable<T> {

	final Unit owner;
	final String uid;
	final boolean isInput;
	boolean noReset;
	Consumer<Variable<?>> listener;

	public Port(Unit _owner, String _uid, boolean _isInput, T _value) {
		super(_value);
		owner = _owner;
		uid = _uid;
		isInput = _isInput;
	}

	@Override
	public void set(T _value) {
		if (Objects.equals(value, _value)) {
			return;
		}
		value = _value;
		if (isInput && owner.inputListener != null) {
			owner.inputListener.accept(this);
		}
		if (listener != null) {
			listener.accept(this);
		}
	}

	/**
	 * @param _noReset true if the engine keeps the value when the workflow starts again
	 */
	public void setNoReset(boolean _noReset) {
		noReset = _noReset;
	}

	@SuppressWarnings("unchecked")
	public void setBooleanValue(boolean _value) {
		((Port<Object>) this).set(_value);
	}

	@SuppressWarnings("unchecked")
	public void setIntValue(int _value) {
		((Port<Object>) this).set(_value);
	}
}
