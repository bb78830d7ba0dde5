// Stand-in for the engine's text port, empty at first.
package com.toolsonair.core.workflow.model.port;

import com.toolsonair.core.workflow.model.Port;
import com.toolsonair.core.workflow.model.Unit;

public class StringPort extends Port<String> {

	public StringPort(Unit _owner, String _uid, boolean _isInput) {
		super(_owner, _uid, _isInput, "");
	}
}
