/*
 * Builds and drives a router control panel inside a workflow unit node: one row of source toggle
 * buttons and one row of destination toggle buttons, one button per level, spaced 24 units apart.
 * Picking a destination reads its current crosspoint from the unit and highlights the matching
 * source. Picking a source then sends that crosspoint to the unit. Button enablement and the title
 * follow the unit's connection state and reported counts, refreshed on icon port changes and on
 * some port updates.
 */
package oncore.units.kumo;

import com.bbg.jgx.core.GxBounds2d;
import com.bbg.jgx.core.GxLine;
import com.bbg.jgx.core.GxPrim;
import com.bbg.jgx.core.GxText;
import com.bbg.jgx.swing.GxSwingAdapter;
import com.toolsonair.core.workflow.model.Port;
import com.toolsonair.core.workflow.model.Unit;
import com.toolsonair.ui.workflow.Skin;
import com.toolsonair.ui.workflow.UnitNode;
import com.toolsonair.ui.workflow.VisualWorkflow;

import images.ImageHelper;

import java.awt.BasicStroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class RouterControlUnitNode extends UnitNode{

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and loaded once, the first time addCustomElements runs; the null
	 * check tests onImage only.
	 */
	static ImageIcon onImage;
	static ImageIcon offImage;

	VisualWorkflow processRef; 
	/**
	 * Indexes 0..numLevels-1 hold sources and numLevels..2*numLevels-1 hold destinations; entries
	 * are filled only by addCustomElements, so the enable and select helpers need it to have run
	 * first.
	 */
	GxSwingAdapter		elem[];
	GxPrim customPrim = new GxPrim();
	int numLevels;

	/**
	 * Both hold 1-based level numbers taken from action commands; 0 means nothing is selected.
	 */
	int destinationSelected = 0;
	int sourceSelected = 0;
	
    public RouterControlUnitNode(VisualWorkflow _visualProcess, Unit _unit, int _numLevels) {
        super(_visualProcess, _unit);
        processRef = _visualProcess; 
        numLevels = _numLevels;
        elem = new GxSwingAdapter[2*_numLevels];
        nodeContainer.addCustomPrim(customPrim);
        
        Port<?> port = _unit.getPortWithId("icon");
        
        // Any change on the icon port re-runs enableRouterControls, so the title and enablement
        // track the connection.
        _unit.setValueChangeListener( port, _change -> { enableRouterControls(); });
        
    }	

    /**
     * Sizes the custom prim to the union of its children, with 10 extra units of height as bottom
     * padding.
     */
    private void calcBounds() {
		GxBounds2d bounds = new GxBounds2d();
		customPrim.getUnionOfChildrenBounds(bounds);
		customPrim.setWidth(bounds.getWidth());
		customPrim.setHeight(bounds.getHeight()+10.0);
    }
    
    public void addCustomElements(VisualWorkflow _visualProcess) {
        if (onImage == null ) {
            offImage = ImageHelper.loadImage("gray.png");
            onImage = ImageHelper.loadImage("blue.png");
        }
	    int yOffset = 0;

		GxText source_text = new GxText("SOURCE:",Skin.DEFAULT_SMALL_FONT, Skin.NAME_ENABLED_COLOR);
		source_text.setPickable(false);
		addToCustomPrim(source_text);
		source_text.translate(0.0, 8.0);
		
		// create the source selector buttons
		for (int i=0 ; i < numLevels ; i++) {
			float x = i*24, y = 24;
			JToggleButton tb = new JToggleButton( offImage);			
	        // The action command carries the 1-based level, so the button at i=0 sends "1".
	        tb.setActionCommand(""+(i+1));
	        tb.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		sourceSelected = Integer.parseInt(e.getActionCommand());
	        		RouterControlUnit unit = (RouterControlUnit) getUnit();
	        		if (destinationSelected != 0)	// nothing is sent before a destination is chosen
	        			unit.setCrossPoint(destinationSelected, sourceSelected);
	        		
	        		// Clears every other source, so the clicked button is the only one that can
	        		// stay lit.
	        		for (int j=0 ; j < numLevels ; j++) {
        				if (j != sourceSelected-1)	// if not newly selected
	        				selectSource(j, false);
	        		}
	        	}
	        });
	        tb.setSelectedIcon(onImage);
			tb.setBorder(null);
			elem[i] = createGxSwingPrimitive(tb, x, y);
		}
		
		// create destination selector buttons
		GxText dest_text = new GxText("DESTINATION:",Skin.DEFAULT_SMALL_FONT, Skin.NAME_ENABLED_COLOR);
		dest_text.setPickable(false);
		addToCustomPrim(dest_text);
		dest_text.translate(0.0, 50.0);
		yOffset = 66;
		for (int i=0 ; i < numLevels ; i++) {
			float x = i*24, y = yOffset;
			JToggleButton tb = new JToggleButton( offImage);			
	        tb.setActionCommand(""+(i+1));
	        tb.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		destinationSelected = Integer.parseInt(e.getActionCommand());
	        		for (int j=0 ; j < numLevels ; j++) {
	        			// Leaves exactly one destination selected: the one clicked.
	        			selectDestination(j, (j == destinationSelected-1));
	        		}
	        		RouterControlUnit unit = (RouterControlUnit) getUnit();
	        		// The router's current source for this destination drives the source row; a
	        		// value outside 1..numLevels leaves every source unselected.
	        		sourceSelected = unit.getCrossPoint(destinationSelected);
	        		for (int j=0 ; j < numLevels ; j++) {
	        			selectSource(j, (j == sourceSelected-1));
	        		}
	        	}
	        });
	        tb.setSelectedIcon(onImage);
			tb.setBorder(null);
			elem[i+numLevels] = createGxSwingPrimitive(tb, x, yOffset);
		}
 		// The first button's width centres the level labels, and the header font size sets the
 		// divider height.
 		double ref_w = elem[0].getWidth();
		double ref_h = dest_text.getFont().getSize2D();

		// add level numbers, every 4th one
		yOffset = 88;
		for (int i=0 ; i < numLevels ; i+=4) {
			GxText label = new GxText(""+(i+1), Skin.DEFAULT_SMALL_FONT, Skin.NAME_DISABLED_COLOR);
	        // Centres the label under its button: with ref_w 20 and i=4, the centre is 96+10=106,
	        // then half the label width is subtracted.
	        double label_x = i*24 + (0.5 * ref_w);
			label_x -= 0.5*label.getWidth();
			label.translate(label_x, yOffset);
			label.setPickable(false);
			addToCustomPrim(label);
		}
		
		// draw vertical lines every 4 selectors, spanning source and destination rows
		for (int i=4 ; i < numLevels ; i+=4) {
			GxLine line = new GxLine();
			line.addPoint(0, 0, 0);
			line.addPoint(1, 0, 64+ref_h-2);
			// Places each divider 2 units left of button i, so i=4 sits at x 94, between the
			// buttons at 72 and 96, spanning from y 25 to past the destination row at 66.
			line.translate(i*24-2, 25);
			line.setStroke(new BasicStroke(1.0f));
			line.setStrokePaint(Skin.NAME_DISABLED_COLOR);
			addToCustomPrim(line);
		}
		
		// set the buttons to their default connected or disconnected states
		enableRouterControls();
		
		calcBounds();
		
    }

	private void addToCustomPrim(GxPrim _prim) {
		customPrim.addChild(_prim);
	}

	void enableButton(int _index, boolean _doEnable) {
		JToggleButton tb = (JToggleButton) elem[_index].getComponent();
		tb.setEnabled(_doEnable);
	}
	
	void enableSource(int _index, boolean _doEnable) {
		enableButton(_index, _doEnable);
	}
	
	void enableDestination(int _index, boolean _doEnable) {
		enableButton(_index+numLevels, _doEnable);
	}
	
	void selectButton(int _index, boolean _doSelect) {
		JToggleButton tb = (JToggleButton) elem[_index].getComponent();
		tb.setSelected(_doSelect);
    }
	
	void selectSource(int _index, boolean _doSelect) {
		selectButton(_index, _doSelect);
    }
	
	void selectDestination(int _index, boolean _doSelect) {
		selectButton(_index+numLevels, _doSelect);
	}

	void enableRouterControls() {
	    // Posted to the Swing event thread, so the title and buttons change there rather than on
	    // the calling thread.
	    SwingUtilities.invokeLater(() -> {
            int num_sources = 0;
            int num_destinations = 0;
            RouterControlUnit unit = (RouterControlUnit) getUnit();
            if (unit == null )
                return;
            boolean is_connected = unit.isConnected();
            setTitle(is_connected ? unit.getRouterName() : unit.getUnitName());
            // A disconnected router clears both selections, so a later source click sends nothing
            // until a destination is picked again.
            if (!is_connected) {
                destinationSelected = 0;
                sourceSelected = 0;
                for (int i = 0; i < 2 * numLevels; i++)
                    selectButton(i, false);
            }

            if (is_connected) {
                num_sources = unit.getNumberOfSources();
                num_destinations = unit.getNumberOfDestinations();
            }
            // Only the first num_sources buttons are enabled, capped at numLevels; for example, 3
            // sources on 8 levels leaves buttons 3..7 disabled.
            for (int i = 0; i < numLevels; i++) {
                boolean do_connect = is_connected;
                if (do_connect)
                    do_connect = (i < num_sources);
                enableSource(i, do_connect);
            }
            for (int i = 0; i < numLevels; i++) {
                boolean do_connect = is_connected;
                if (do_connect)
                    do_connect = (i < num_destinations);
                enableDestination(i, do_connect);
            }
        });
	}
	
	@Override
	public void updateUnitPorts() {
		super.updateUnitPorts();
		
		RouterControlUnit unit = (RouterControlUnit) getUnit();
		// Enablement is refreshed here only for routers that ask for constant updates; otherwise
		// it waits for the icon port.
		if (unit.router.needsConstantUpdate()) {
			enableRouterControls();
		}	
	
		// Re-reads the crosspoint for the chosen destination, so a change made elsewhere shows in
		// the source row.
		if (destinationSelected > 0) {
			if (unit.isConnected()) {
				sourceSelected =unit.getCrossPoint(destinationSelected);
				for (int i=0 ; i < numLevels ; i++) {
					selectSource(i, (i == sourceSelected-1));
				}
			}
		}
	}
	
    /**
     * Wraps a Swing component, moves it to (x, y) within the custom prim, and returns the adapter
     * so callers can reach the component later.
     */
    public GxSwingAdapter createGxSwingPrimitive(JComponent _component, float _x, float _y) {
		GxSwingAdapter swing_adapter = new GxSwingAdapter(_component);
		swing_adapter.translate(_x, _y);
		addToCustomPrim(swing_adapter);
		return swing_adapter;
	}

}
