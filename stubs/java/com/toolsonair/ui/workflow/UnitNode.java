// Stand-in for the engine's node of a unit in the workflow view: it holds the unit and the scene
// primitives of the node, and refreshes on the Swing event thread when the unit's ports change.
package com.toolsonair.ui.workflow;

import com.bbg.jgx.core.GxPrim;
import com.toolsonair.core.workflow.model.Unit;
import com.toolsonair.core.workflow.model.UnitObserver;

import javax.swing.SwingUtilities;

public class UnitNode implements UnitObserver {

	public static class NodeContainer extends GxPrim {

		public void addCustomPrim(GxPrim _prim) {
			addChild(_prim);
		}
	}

	protected final NodeContainer nodeContainer = new NodeContainer();
	final VisualWorkflow visualWorkflow;
	final Unit unit;
	String title;

	public UnitNode(VisualWorkflow _visualWorkflow, Unit _unit) {
		visualWorkflow = _visualWorkflow;
		unit = _unit;
		title = _unit.getUnitName();
		_unit.addObserver(this);
	}

	public Unit getUnit() {
		return unit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		title = _title;
		visualWorkflow.repaint();
	}

	/**
	 * Called when the node is added to the view, for the node's own elements.
	 */
	public void addCustomElements(VisualWorkflow _visualWorkflow) {
	}

	public void updateUnitPorts() {
		visualWorkflow.repaint();
	}

	@Override
	public void unitChanged(Unit _unit, ChangeType _type, int _value) {
		if (_type == ChangeType.PORTS_CHANGED) {
			SwingUtilities.invokeLater(this::updateUnitPorts);
		}
	}
}
