// Stand-in for the engine's workflow view: a Swing panel that shows its unit nodes, each with its
// title, the Swing components of its scene at their places and its texts and lines painted.
package com.toolsonair.ui.workflow;

import com.bbg.jgx.core.GxLine;
import com.bbg.jgx.core.GxPrim;
import com.bbg.jgx.core.GxText;
import com.bbg.jgx.swing.GxSwingAdapter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class VisualWorkflow extends JPanel {

	private static final long serialVersionUID = 1L;
	static final int NODE_X = 12;
	static final int NODE_Y = 32;

	final List<UnitNode> nodes = new ArrayList<>();

	public VisualWorkflow() {
		super(null);
		setBackground(Color.DARK_GRAY);
	}

	public void addNode(UnitNode _node) {
		_node.addCustomElements(this);
		_node.nodeContainer.translate(NODE_X, NODE_Y);
		nodes.add(_node);
		placeComponents(_node.nodeContainer);
		repaint();
	}

	void placeComponents(GxPrim _prim) {
		for (GxPrim child : _prim.getChildren()) {
			if (child instanceof GxSwingAdapter) {
				JComponent component = ((GxSwingAdapter) child).getComponent();
				component.setBounds((int) child.getSceneX(), (int) child.getSceneY(), (int) child.getWidth(), (int) child.getHeight());
				add(component);
			}
			placeComponents(child);
		}
	}

	@Override
	protected void paintComponent(Graphics _g) {
		super.paintComponent(_g);
		Graphics2D g = (Graphics2D) _g;
		for (UnitNode node : nodes) {
			g.setFont(Skin.DEFAULT_SMALL_FONT.deriveFont(Font.BOLD, 13f));
			g.setColor(Skin.NAME_ENABLED_COLOR);
			g.drawString(String.valueOf(node.getTitle()), NODE_X, NODE_Y - 12);
			paintPrims(g, node.nodeContainer);
		}
	}

	void paintPrims(Graphics2D _g, GxPrim _prim) {
		for (GxPrim child : _prim.getChildren()) {
			if (child instanceof GxText) {
				GxText text = (GxText) child;
				_g.setFont(text.getFont());
				_g.setColor(text.getColor());
				_g.drawString(text.getText(), (float) text.getSceneX(), (float) text.getSceneY() + _g.getFontMetrics().getAscent());
			} else if (child instanceof GxLine) {
				GxLine line = (GxLine) child;
				_g.setStroke(line.getStroke());
				_g.setPaint(line.getStrokePaint());
				_g.draw(line.getPath());
			}
			paintPrims(_g, child);
		}
	}
}
