// Stand-in for the scene library's holder of a Swing component, sized as the component wants.
package com.bbg.jgx.swing;

import com.bbg.jgx.core.GxPrim;

import javax.swing.JComponent;

public class GxSwingAdapter extends GxPrim {

	final JComponent component;

	public GxSwingAdapter(JComponent _component) {
		component = _component;
		setWidth(component.getPreferredSize().getWidth());
		setHeight(component.getPreferredSize().getHeight());
	}

	public JComponent getComponent() {
		return component;
	}
}
