package oncore.units.kumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.toolsonair.core.workflow.model.Unit;
import com.toolsonair.ui.workflow.VisualWorkflow;

import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The unit's panel in the workflow view, joined as the example host joins it, against the router
 * stand-in; another client of the router switches too.
 */
public class RouterControlUnitNodeTest extends RouterFixture {

	RouterControlUnitNode node;
	AJAKumo otherClient;

	@Before
	public void showPanel() throws Throwable {
		connect();
		onEdt(() -> {
			VisualWorkflow visual_workflow = new VisualWorkflow();
			node = new RouterControlUnitNode(visual_workflow, unit, unit.getDefaultLevels());
			visual_workflow.addNode(node);
		});
		otherClient = new AJAKumo(new Unit());
		otherClient.setConnectionParams("127.0.0.1", device.getPort());
	}

	@After
	public void closeOtherClient() {
		otherClient.dispose();
	}

	JToggleButton source(int _level) {
		return (JToggleButton) node.elem[_level - 1].getComponent();
	}

	JToggleButton destination(int _level) {
		// Destinations follow the sources: level 2 with 32 levels gives elem[33].
		return (JToggleButton) node.elem[_level - 1 + node.numLevels].getComponent();
	}

	void assertSourceShown(int _source) {
		for (int i = 1; i <= node.numLevels; i++) {
			// Every source button is checked, so exactly the given source must be selected; a
			// source of 0 would require that none is.
			assertEquals("source " + i, i == _source, source(i).isSelected());
		}
	}

	@Test
	public void enablesTheRoutersButtonsWhileConnectedAndFollowsConnect() throws Throwable {
		onEdt(() -> {
			assertEquals(32, node.numLevels);
			for (int i = 1; i <= 32; i++) {
				assertEquals(i <= 12, source(i).isEnabled());
				assertEquals(i <= 6, destination(i).isEnabled());
			}
			assertEquals("Test Router", node.getTitle());
			destination(2).doClick();
			unit.inputConnect.set(false);
			unit.execute(workflow);
		});
		// A separate onEdt, so any update posted to the event queue during the first block, such
		// as the node's invokeLater refresh, runs before these checks.
		onEdt(() -> {
			for (int i = 1; i <= 32; i++) {
				assertFalse(source(i).isEnabled() || source(i).isSelected());
				assertFalse(destination(i).isEnabled() || destination(i).isSelected());
			}
			assertEquals("KUMO Switcher", node.getTitle());
		});
	}

	@Test
	public void choosingADestinationShowsTheSourceRoutedToIt() throws Throwable {
		assertTrue(otherClient.setCrossPoint(2, 7));
		onEdt(() -> {
			destination(2).doClick();
			assertTrue(destination(2).isSelected());
			assertSourceShown(7);
		});
	}

	@Test
	public void choosingASourceRoutesItToTheChosenDestination() throws Throwable {
		onEdt(() -> {
			// The destination is picked first, and the source clicked after it is routed to that
			// destination.
			destination(2).doClick();
			source(5).doClick();
			assertSourceShown(5);
		});
		assertEquals(5, otherClient.getCrossPoint(2));
	}

	@Test
	public void aSwitchMadeElsewhereShowsAfterAPeriodicUpdate() throws Throwable {
		onEdt(() -> destination(2).doClick());
		assertTrue(otherClient.setCrossPoint(2, 9));
		boolean[] shown = new boolean[1];
		// The unit is never executed here, so the change must reach the panel on its own. The loop
		// polls every 100 ms for up to 5 s, reading the button on the event thread through the
		// one-element array.
		for (long deadline = System.currentTimeMillis() + 5000; !shown[0] && System.currentTimeMillis() < deadline;) {
			Thread.sleep(100);
			onEdt(() -> shown[0] = source(9).isSelected());
		}
		onEdt(() -> assertSourceShown(9));
	}
}
