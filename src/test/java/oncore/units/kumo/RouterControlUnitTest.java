package oncore.units.kumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.toolsonair.core.workflow.model.UnitObserver.ChangeType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.KumoDevice;
import standin.SwitchFunction;

/**
 * Drives the unit as the engine does, on the Swing event thread, against the router stand-in.
 */
public class RouterControlUnitTest extends RouterFixture {

	boolean doSwitch(int _source, int _destination) {
		SwitchFunction function = new SwitchFunction();
		unit.addValueFunction(function, _source, _destination);
		// The unit must fire its default trigger exactly when the switch succeeds.
		assertEquals(function.success.get(), function.getDefaultTrigger());
		return function.success.get();
	}

	@Test
	public void connectsAtTheNextExecuteOnceThereIsAnAddress() throws Throwable {
		onEdt(() -> {
			// The address is still empty, so this execute can't connect; connect() supplies the
			// address afterwards.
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
	public void triesADroppedConnectionAgainAtEachExecute() throws Throwable {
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
	public void connectFalseDisconnectsAtTheNextExecute() throws Throwable {
		connect();
		onEdt(() -> {
			unit.inputConnect.set(false);
			unit.execute(workflow);
			assertFalse(unit.outputConnected.get());
			assertEquals(0, (int) unit.outputNumSources.get());
			assertEquals(0, (int) unit.outputNumDestinations.get());
			assertFalse(unit.getDefaultTrigger());
			// A second execute with Connect still false keeps the unit disconnected.
			unit.execute(workflow);
			assertFalse(unit.isConnected());
		});
	}

	@Test
	public void aNewAddressClosesTheOldConnectionAndConnectsToTheNewOne() throws Throwable {
		connect();
		try (KumoDevice other = new KumoDevice(0, "Other Router", 4, 2)) {
			onEdt(() -> {
				// A port of 0 leaves the connection as it is, as the assertion after it requires.
				// A real port change takes two executes: one that closes the old connection and
				// one that opens the new.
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
	public void switchRoutesTheSourceAndSaysWhetherItWasDone() throws Throwable {
		connect();
		List<ChangeType> changes = new ArrayList<>();
		onEdt(() -> {
			unit.addObserver((_unit, _type, _value) -> changes.add(_type));
			assertTrue(doSwitch(5, 2));
			assertEquals(5, unit.getCrossPoint(2));
			assertEquals(List.of(ChangeType.PORTS_CHANGED), changes);
			// Routing 5 to 2 again fails and broadcasts nothing, as do levels of 0, so changes
			// still holds one entry.
			assertFalse(doSwitch(5, 2));
			assertFalse(doSwitch(0, 3));
			assertFalse(doSwitch(4, 0));
			assertEquals(1, changes.size());
			// Source 13 is beyond the 12 sources, and destination 3 stays routed from source 3.
			assertFalse(doSwitch(13, 3));
			assertEquals(3, unit.getCrossPoint(3));
		});
	}

	@Test
	public void shutDownDisconnectsAndFreeInstanceDisposesOfTheRouter() throws Throwable {
		connect();
		onEdt(() -> {
			Router router = unit.router;
			assertTrue(unit.shutDown(workflow));
			assertFalse(router.isConnected());
			unit.freeInstance();
			// freeInstance detaches the router from the unit, and afterwards getDefaultLevels
			// gives -1.
			assertNull(router.routerUnit);
			assertEquals(-1, unit.getDefaultLevels());
			// A unit can also be made with its own client and a name, which getUnitName returns.
			RouterControlUnit named = new RouterControlUnit(new AJAKumo(null), "Studio A");
			assertEquals("Studio A", named.getUnitName());
			named.freeInstance();
		});
	}
}
