// Stand-in for the scene library's 2D bounds: a rectangle that grows to hold what is added.
package com.bbg.jgx.core;

public class GxBounds2d {

	double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

	void add(double _x, double _y, double _width, double _height) {
		minX = Math.min(minX, _x);
		minY = Math.min(minY, _y);
		maxX = Math.max(maxX, _x + _width);
		maxY = Math.max(maxY, _y + _height);
	}

	public double getWidth() {
		return maxX < minX ? 0 : maxX - minX;
	}

	public double getHeight() {
		return maxY < minY ? 0 : maxY - minY;
	}
}
