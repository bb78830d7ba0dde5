package oncore.units.kumo;

import com.toolsonair.core.workflow.model.Unit;
import com.toolsonair.core.workflow.model.UnitCategory;
import com.toolsonair.core.workflow.model.UnitObserver;
import com.toolsonair.core.workflow.model.UnitPlugin;
import com.toolsonair.core.workflow.model.UnitPluginImpl;
import com.toolsonair.core.workflow.model.Variable;
import com.toolsonair.core.workflow.model.VariableType;
import com.toolsonair.core.workflow.model.Workflow;
import com.toolsonair.core.workflow.model.port.BooleanPort;
import com.toolsonair.core.workflow.model.port.IntegerPort;
import com.toolsonair.core.workflow.model.port.PortDoc;
import com.toolsonair.core.workflow.model.port.StringPort;
import com.toolsonair.core.workflow.model.port.UnitDoc;
import com.toolsonair.core.workflow.model.port.param.BooleanPortParam;
import com.toolsonair.core.workflow.model.port.param.IntegerPortParam;
import com.toolsonair.core.workflow.model.port.param.StringPortParam;
import com.toolsonair.core.workflow.model.unit.exposing.ExposedUnitFunction;

@UnitPluginImpl(name="KUMO Switcher", uid=1945652708737289018L, version="1.0")
@UnitDoc(doc="Controls an AJA Kumo video router.")
public class RouterControlUnit extends UnitPlugin implements RouterEventListener {
	static final long ROUTER_PORT_TYPE = VariableType.varTypeFromFourCC("rouC");

	protected static final long serialVersionUID = 1945652708737289018L;

	@PortDoc(doc="IP Address")
	@StringPortParam(isInput = true, name="IP Address", uid="ipad")
	public StringPort inputIPAddress;

	@IntegerPortParam(isInput = true, name="Port", uid="port")
	public IntegerPort inputPort;

	@BooleanPortParam(isInput = true, name="Connect", uid="icon")
	public BooleanPort inputConnect;

	@BooleanPortParam(isOutput = true, name="Connected", uid="ocon")
	public BooleanPort outputConnected;

	@IntegerPortParam(isOutput = true, name="# of Sources", uid="nsrc")
	public IntegerPort outputNumSources;

	@IntegerPortParam(isOutput = true, name="# of Destinations", uid="ndst")
	public IntegerPort outputNumDestinations;

	Router router;

	boolean shouldConnect;
	boolean shouldDisconnect;

	public RouterControlUnit() {

		super();

		router = new AJAKumo(this);
		router.setListener(this);
	}

	public RouterControlUnit(Router _router, String _unitName) {

		super();

		router = _router;
		router.setListener(this);
		name = _unitName;
	}

	/**
	 * called when the unit instance gets freed
	 */
	@Override
	public void freeInstance() {
		if (router != null) {
			router.dispose();
			router = null;
		}

		// don't forget to call the super class's function
		super.freeInstance();
	}

	/**
	 * This returns the number of Levels that the associated router has.
	 *
	 * @return the number of Levels that the associated router has, -1 without a router
	 */
	public int getDefaultLevels() {
		if (router != null) {
			return router.getDefaultLevels();
		}
		return -1;
	}

	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.ROUTER_CONTROL };
	}

	public void setupPorts() {
		outputConnected.setNoReset(true);
		outputNumSources.setNoReset(true);
		outputNumDestinations.setNoReset(true);

		// Port 80 is the default because the router is driven over HTTP.
		inputPort.setIntValue(80);

		setInputValueChangeListener(p->onValueChanged(p));
	}

	/**
	 *
	 * @param _process
	 */
	public void execute(Workflow _process) {

		if (router == null) {
			return;
		}
		// While Connect is true, a failed probe schedules a reconnect on every execute, so a
		// dropped connection is retried.
		if (inputConnect.get() && !router.isConnected()) {
			shouldConnect = true;
		}

		// Disconnect is handled before connect. An address change made in the same run therefore
		// closes the old socket first and then connects to the new address.
		if (shouldDisconnect) {
			router.disconnect();
			shouldDisconnect = false;

			outputNumSources.set(0);
			outputNumDestinations.set(0);

			outputConnected.set(router.isConnected());
		}

		if (shouldConnect) {
			if (!inputIPAddress.isEmpty()) {
				// On failure shouldConnect stays true, and the next execute tries again. No
				// attempt is made while the address is empty.
				if (router.connect()) {

					outputNumSources.set(router.getNumberOfSources());
					outputNumDestinations.set(router.getNumberOfDestinations());

					shouldConnect = false;

					outputConnected.set(isConnected());
				}
			}

		}

		// The trigger fires only when a live probe to the router succeeds.
		setDefaultTrigger(isConnected());

	}

	@Override
	public boolean shutDown(Workflow _workflow) {
		// A later execute with Connect still true sets shouldConnect again.
		shouldConnect = false;
		if (router != null) {
			router.disconnect();
		}

		return super.shutDown(_workflow);
	}

	@Override
	public void dispose() {
		shouldConnect = false;
		super.dispose();
	}

	public void onValueChanged(Variable<?> _port) {

		if (_port == inputIPAddress || _port == inputPort) {
			// An empty address or port 0 is ignored. New parameters force a disconnect at the next
			// execute, and reconnecting follows only while Connect is true.
			if (!inputIPAddress.isEmpty() && inputPort.get() != 0) {
				router.setConnectionParams(inputIPAddress.get(), inputPort.get());
				shouldDisconnect = true;
			}
		}

		else if (_port == inputConnect) {
			if (isStartedUp()) { // inputConnect gets set during deserialization, and we don't want to connect
									// if we just deserialized the unit
				shouldConnect = inputConnect.get();
				shouldDisconnect = !shouldConnect;
			}
		}

	}

	@ExposedUnitFunction(name="Switch", uid = "swit")
	@BooleanPortParam(name="Success", uid = "succ")
	public void addValueFunction(Unit _unit, @IntegerPortParam(name = "Source", uid = "srrc") int src, @IntegerPortParam(name = "Desitnation", uid = "dest") int dst) {
		boolean result = false;

		int old_src = this.getCrossPoint(dst);

		// No switch happens if source or destination is 0, or if the source is already routed. In
		// those cases Success reports false, and no change is broadcast.
		if (old_src != src && src != 0 && dst != 0) {
			result = setCrossPoint(dst, src);

			broadcastChange(UnitObserver.ChangeType.PORTS_CHANGED, 0);
		}

		_unit.getPortWithId("succ").setBooleanValue(result);
		_unit.setDefaultTrigger(result);

	}

	// ROUTER FUNCTIONS

	/**
	 * is it connected to the router?
	 *
	 * @return true if connected, false otherwise
	 */
	public boolean isConnected() {
		if (router != null) {
			return router.isConnected();
		}
		return false;
	}

	/**
	 * get crosspoint of a specific destination
	 *
	 * @param _dst the destination for which we want to know the source
	 * @return the source id that is currently routed to _dst
	 */
	int getCrossPoint(int _dst) {
		if (router != null) {
			return router.getCrossPoint(_dst);
		}
		// AJAKumo itself returns 0 when it cannot read a crosspoint.
		return -1;
	}

	/**
	 * set crosspoint of a specific destination
	 *
	 * @param _dst destination ID
	 * @param _src source ID
	 * @return true if execution was successful, false otherwise
	 */
	boolean setCrossPoint(int _dst, int _src) {
		if (router == null) {
			return false;
		}
		boolean result = router.setCrossPoint(_dst, _src);

		if (result) {
			info(name + ": successfully set crosspoint (" + "S:" + _src + "/D: " + _dst + ")");
		} else {
			error(name + ": failed to set crosspoint (" + "S:" + _src + "/D: " + _dst + ")");
		}

		return result;
	}

	/**
	 * Returns the number of sources on this router
	 *
	 * @return number of sources
	 */
	public int getNumberOfSources() {
		if (router != null) {
			return router.getNumberOfSources();
		}
		return 0;
	}

	/**
	 * Returns the number of destinations on this router
	 *
	 * @return number of destinations
	 */
	public int getNumberOfDestinations() {
		if (router != null) {
			return router.getNumberOfDestinations();
		}
		return 0;
	}

	/**
	 * Returns the name of the router (internal usage and information)
	 *
	 * @return Name of the router
	 */
	public String getRouterName() {
		if (router != null) {
			return router.getRouterName();
		}

		return null;
	}

	@Override
	public void listenTo(int _event) {

		broadcastChange(UnitObserver.ChangeType.PORTS_CHANGED, 0);
		// With constant updates, every event adds two parameter reads, each preceded by a
		// connectivity probe.
		if (router.needsConstantUpdate()) {
			outputNumSources.set(router.getNumberOfSources());
			outputNumDestinations.set(router.getNumberOfDestinations());
		}
	}
}
