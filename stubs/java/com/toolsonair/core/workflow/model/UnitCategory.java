// Stand-in for the engine's unit categories: only the one the unit names.
package com.toolsonair.core.workflow.model;

public enum UnitCategory {
	ROUTER_CONTROL
}
