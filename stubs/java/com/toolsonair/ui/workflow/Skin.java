// Stand-in for the engine's workflow skin: the font and colours that nodes draw with.
package com.toolsonair.ui.workflow;

import java.awt.Color;
import java.awt.Font;

public class Skin {

	public static final Font DEFAULT_SMALL_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
	public static final Color NAME_ENABLED_COLOR = Color.WHITE;
	public static final Color NAME_DISABLED_COLOR = Color.LIGHT_GRAY;
}
