package oncore.units.kumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.toolsonair.core.workflow.model.UnitObserver.ChangeType;
import com.toolsonair.core.workflow.model.Workflow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.KumoDevice;
import standin.SwitchFunction;

/**
 * Drives the unit as the engine does, on the Swing event thread, against the router stand-in.
 */
public class RouterControlUnitTest {

	interface Step {
		void run() throws Exception;
	}

	final Workflow workflow = new Workflow();
	KumoDevice device;
	RouterControlUnit unit;

	static void onEdt(Step _step) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				_step.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	@Before
	public void setUp() throws Exception {
		device = new KumoDevice(0, "Test Router", 12, 6);
		onEdt(() -> {
			unit = new RouterControlUnit();
			unit.setupPorts();
			unit.startUp();
		});
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> unit.freeInstance());
		device.close();
	}

	void connect() throws Exception {
		onEdt(() -> {
			unit.inputIPAddress.set("127.0.0.1");
			unit.inputPort.set(device.getPort());
			unit.inputConnect.set(true);
			unit.execute(workflow);
		});
	}

	boolean doSwitch(int _source, int _destination) {
		SwitchFunction function = new SwitchFunction();
		unit.addValueFunction(function, _source, _destination);
		assertEquals(function.success.get(), function.getDefaultTrigger());
		return function.success.get();
	}

	@Test
	public void connectsAtTheNextExecuteOnceThereIsAnAddress() throws Exception {
		onEdt(() -> {
			unit.inputConnect.set(true);
			unit.execute(workflow);
			assertFalse(unit.outputConnected.get());
		});
		connect();
		onEdt(() -> {
			assertTrue(unit.outputConnected.get());
			assertEquals(12, (int) unit.outputNumSources.get());
			assertEquals(6, (int) unit.outputNumDestinations.get());
			assertTrue(unit.getDefaultTrigger());
		});
	}

	@Test
	public void triesADroppedConnectionAgainAtEachExecute() throws Exception {
		connect();
		int port = device.getPort();
		device.close();
		onEdt(() -> {
			unit.execute(workflow);
			assertFalse(unit.getDefaultTrigger());
		});
		device = new KumoDevice(port, "Test Router", 12, 6);
		onEdt(() -> {
			unit.execute(workflow);
			assertTrue(unit.getDefaultTrigger());
		});
	}

	@Test
	public void connectFalseDisconnectsAtTheNextExecute() throws Exception {
		connect();
		onEdt(() -> {
			unit.inputConnect.set(false);
			unit.execute(workflow);
			assertFalse(unit.outputConnected.get());
			assertEquals(0, (int) unit.outputNumSources.get());
			assertEquals(0, (int) unit.outputNumDestinations.get());
			assertFalse(unit.getDefaultTrigger());
			unit.execute(workflow);
			assertFalse(unit.isConnected());
		});
	}

	@Test
	public void aNewAddressClosesTheOldConnectionAndConnectsToTheNewOne() throws Exception {
		connect();
		try (KumoDevice other = new KumoDevice(0, "Other Router", 4, 2)) {
			onEdt(() -> {
				unit.inputPort.set(0);
				unit.execute(workflow);
				assertTrue(unit.outputConnected.get());
				unit.inputPort.set(other.getPort());
				unit.execute(workflow);
				assertFalse(unit.outputConnected.get());
				unit.execute(workflow);
				assertEquals("Other Router", unit.getRouterName());
				assertEquals(4, (int) unit.outputNumSources.get());
			});
		}
	}

	@Test
	public void switchRoutesTheSourceAndSaysWhetherItWasDone() throws Exception {
		connect();
		List<ChangeType> changes = new ArrayList<>();
		onEdt(() -> {
			unit.addObserver((_unit, _type, _value) -> changes.add(_type));
			assertTrue(doSwitch(5, 2));
			assertEquals(5, unit.getCrossPoint(2));
			assertEquals(List.of(ChangeType.PORTS_CHANGED), changes);
			assertFalse(doSwitch(5, 2));
			assertFalse(doSwitch(0, 3));
			assertFalse(doSwitch(4, 0));
			assertEquals(1, changes.size());
			assertFalse(doSwitch(13, 3));
			assertEquals(3, unit.getCrossPoint(3));
		});
	}

	@Test
	public void shutDownDisconnectsAndFreeInstanceDisposesOfTheRouter() throws Exception {
		connect();
		onEdt(() -> {
			Router router = unit.router;
			assertTrue(unit.shutDown(workflow));
			assertFalse(router.isConnected());
			unit.freeInstance();
			assertNull(router.routerUnit);
			assertEquals(-1, unit.getDefaultLevels());
			RouterControlUnit named = new RouterControlUnit(new AJAKumo(null), "Studio A");
			assertEquals("Studio A", named.getUnitName());
			named.freeInstance();
		});
	}
}
