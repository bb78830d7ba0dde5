// Stand-in for the scene library's primitive: a node of the 2D scene with children, a translation
// that adds up through its parents, and a size.
package com.bbg.jgx.core;

import java.util.ArrayList;
import java.util.List;

public class GxPrim {

	GxPrim parent;
	final List<GxPrim> children = new ArrayList<>();
	double x, y, width, height;
	boolean pickable = true;

	public void addChild(GxPrim _child) {
		_child.parent = this;
		children.add(_child);
	}

	public List<GxPrim> getChildren() {
		return children;
	}

	public void translate(double _dx, double _dy) {
		x += _dx;
		y += _dy;
	}

	/**
	 * @return the x position in the scene: its own translation and its parents'
	 */
	public double getSceneX() {
		return parent == null ? x : x + parent.getSceneX();
	}

	public double getSceneY() {
		return parent == null ? y : y + parent.getSceneY();
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setWidth(double _width) {
		width = _width;
	}

	public void setHeight(double _height) {
		height = _height;
	}

	public void setPickable(boolean _pickable) {
		pickable = _pickable;
	}

	/**
	 * @param _bounds receives the union of the children's bounds, in this primitive's coordinates
	 */
	public void getUnionOfChildrenBounds(GxBounds2d _bounds) {
		for (GxPrim child : children) {
			_bounds.add(child.x, child.y, child.getWidth(), child.getHeight());
		}
	}
}
