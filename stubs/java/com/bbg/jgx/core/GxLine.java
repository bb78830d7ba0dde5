// Stand-in for the scene library's line: points joined in the order of their index.
package com.bbg.jgx.core;

import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.util.TreeMap;

public class GxLine extends GxPrim {

	final TreeMap<Integer, double[]> points = new TreeMap<>();
	Stroke stroke;
	Paint strokePaint;

	public void addPoint(int _index, double _x, double _y) {
		points.put(_index, new double[] { _x, _y });
		width = Math.max(width, _x);
		height = Math.max(height, _y);
	}

	public void setStroke(Stroke _stroke) {
		stroke = _stroke;
	}

	public void setStrokePaint(Paint _paint) {
		strokePaint = _paint;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	/**
	 * @return the line in scene coordinates
	 */
	public Path2D getPath() {
		Path2D path = new Path2D.Double();
		for (double[] point : points.values()) {
			if (path.getCurrentPoint() == null) {
				path.moveTo(getSceneX() + point[0], getSceneY() + point[1]);
			} else {
				path.lineTo(getSceneX() + point[0], getSceneY() + point[1]);
			}
		}
		return path;
	}
}
