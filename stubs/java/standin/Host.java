// Example host, standing in for the engine that loads the unit, which can't be had here: it makes
// the unit as the engine does, shows its panel in a window, runs it once a second and takes typed
// commands. Every call on the unit and its node runs on the Swing event thread.
// java -cp target/classes standin.Host IP PORT
package standin;

import com.toolsonair.core.workflow.model.UnitPluginImpl;
import com.toolsonair.core.workflow.model.Workflow;
import com.toolsonair.ui.workflow.VisualWorkflow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import oncore.units.kumo.RouterControlUnit;
import oncore.units.kumo.RouterControlUnitNode;

public class Host {

	final Workflow workflow = new Workflow();
	RouterControlUnit unit;
	String shown = "";

	void start(String _ipAddress, int _port) {
		unit = new RouterControlUnit();
		System.out.println(RouterControlUnit.class.getAnnotation(UnitPluginImpl.class).name() + ", categories " + Arrays.toString(unit.getCategories()));
		unit.setupPorts();
		unit.inputIPAddress.set(_ipAddress);
		unit.inputPort.set(_port);
		unit.startUp();
		unit.inputConnect.set(true);

		VisualWorkflow visual_workflow = new VisualWorkflow();
		visual_workflow.addNode(new RouterControlUnitNode(visual_workflow, unit, unit.getDefaultLevels()));
		JFrame frame = new JFrame("Example host");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(visual_workflow);
		frame.setSize(800, 190);
		frame.setVisible(true);

		new Timer(1000, _e -> execute()).start();
		execute();
	}

	/**
	 * Runs the unit once and prints its outputs when they have changed.
	 */
	void execute() {
		unit.execute(workflow);
		String outputs = "Connected: " + unit.outputConnected.get() + ", # of Sources: " + unit.outputNumSources.get() + ", # of Destinations: "
				+ unit.outputNumDestinations.get();
		if (!outputs.equals(shown)) {
			System.out.println(shown = outputs);
		}
	}

	void command(String[] _words) {
		try {
			switch (_words[0]) {
			case "switch":
				SwitchFunction function = new SwitchFunction();
				unit.addValueFunction(function, Integer.parseInt(_words[1]), Integer.parseInt(_words[2]));
				System.out.println("Success: " + function.success.get());
				return;
			case "connect":
			case "disconnect":
				unit.inputConnect.set(_words[0].equals("connect"));
				execute();
				return;
			case "address":
				unit.inputIPAddress.set(_words[1]);
				unit.inputPort.set(Integer.parseInt(_words[2]));
				execute();
				return;
			case "quit":
				unit.shutDown(workflow);
				unit.freeInstance();
				System.exit(0);
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			// falls through to the usage
		}
		System.out.println("commands: switch SOURCE DESTINATION, connect, disconnect, address IP PORT, quit");
	}

	public static void main(String[] _args) throws Exception {
		Host host = new Host();
		SwingUtilities.invokeAndWait(() -> host.start(_args[0], Integer.parseInt(_args[1])));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] words = line.trim().split("\\s+");
			SwingUtilities.invokeAndWait(() -> host.command(words));
		}
	}
}
