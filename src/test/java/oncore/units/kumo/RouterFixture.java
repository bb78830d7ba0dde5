package oncore.units.kumo;

import com.toolsonair.core.workflow.model.Workflow;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import standin.KumoDevice;

/**
 * A unit made as the engine makes it, and a router stand-in of 12 sources and 6 destinations.
 */
public abstract class RouterFixture {

	interface Step {
		void run() throws Throwable;
	}

	final Workflow workflow = new Workflow();
	KumoDevice device;
	RouterControlUnit unit;

	static void onEdt(Step _step) throws Throwable {
		// The step's throwable is caught on the event thread and rethrown here, so a failed
		// assertion fails the test as itself rather than wrapped by invokeAndWait.
		Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				_step.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	@Before
	public void setUp() throws Throwable {
		device = new KumoDevice(0, "Test Router", 12, 6);
		onEdt(() -> {
			unit = new RouterControlUnit();
			unit.setupPorts();
			unit.startUp();
		});
	}

	@After
	public void tearDown() throws Throwable {
		onEdt(() -> unit.freeInstance());
		device.close();
	}

	void connect() throws Throwable {
		onEdt(() -> {
			unit.inputIPAddress.set("127.0.0.1");
			unit.inputPort.set(device.getPort());
			unit.inputConnect.set(true);
			unit.execute(workflow);
		});
	}
}
