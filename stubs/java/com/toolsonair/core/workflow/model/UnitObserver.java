// Stand-in for the engine's observer of a unit: told of what the unit broadcasts.
package com.toolsonair.core.workflow.model;

public interface UnitObserver {

	enum ChangeType {
		PORTS_CHANGED
	}

	void unitChanged(Unit _unit, ChangeType _type, int _value);
}
