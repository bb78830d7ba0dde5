// Stand-in for the engine's boolean port, false at first.
package com.toolsonair.core.workflow.model.port;

import com.toolsonair.core.workflow.model.Port;
import com.toolsonair.core.workflow.model.Unit;

public class BooleanPort extends Port<Boolean> {

	public BooleanPort(Unit _owner, String _uid, boolean _isInput) {
		super(_owner, _uid, _isInput, false);
	}
}
