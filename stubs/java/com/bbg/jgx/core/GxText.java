// Stand-in for the scene library's text: its size is its text measured with its font, and its
// position is its top left corner.
package com.bbg.jgx.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;

public class GxText extends GxPrim {

	final String text;
	final Font font;
	final Color color;

	public GxText(String _text, Font _font, Color _color) {
		text = _text;
		font = _font;
		color = _color;
		width = font.getStringBounds(text, new FontRenderContext(null, true, true)).getWidth();
		height = font.getSize2D();
	}

	public String getText() {
		return text;
	}

	public Font getFont() {
		return font;
	}

	public Color getColor() {
		return color;
	}
}
