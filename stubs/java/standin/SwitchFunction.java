// Stand-in for the unit that the engine makes to call the unit's exposed Switch function: it holds
// the function's Success port, and its default trigger says whether the switch was done.
package standin;

import com.toolsonair.core.workflow.model.Unit;
import com.toolsonair.core.workflow.model.port.BooleanPort;
import com.toolsonair.core.workflow.model.port.param.BooleanPortParam;

public class SwitchFunction extends Unit {

	@BooleanPortParam(isOutput = true, name = "Success", uid = "succ")
	public BooleanPort success;
}
