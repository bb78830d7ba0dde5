// Stand-in for the engine's integer port, 0 at first.
package com.toolsonair.core.workflow.model.port;

import com.toolsonair.core.workflow.model.Port;
import com.toolsonair.core.workflow.model.Unit;

public class IntegerPort extends Port<Integer> {

	public IntegerPort(Unit _owner, String _uid, boolean _isInput) {
		super(_owner, _uid, _isInput, 0);
	}
}
