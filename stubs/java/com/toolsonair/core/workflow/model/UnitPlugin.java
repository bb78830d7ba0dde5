// Stand-in for the engine's base of a unit that a plug-in brings.
package com.toolsonair.core.workflow.model;

import java.util.function.Consumer;

public class UnitPlugin extends Unit {

	/**
	 * @param _listener called with the port whenever an input port's value changes
	 */
	public void setInputValueChangeListener(Consumer<Variable<?>> _listener) {
		inputListener = _listener;
	}

	/**
	 * Called when the unit is freed: it is disposed of.
	 */
	public void freeInstance() {
		dispose();
	}

	public void dispose() {
		observers.clear();
	}

	/**
	 * Called when the workflow stops.
	 *
	 * @return true when the unit has shut down
	 */
	public boolean shutDown(Workflow _workflow) {
		startedUp = false;
		return true;
	}
}
