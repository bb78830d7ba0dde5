// Stand-in for the engine's variable types, which are named by four characters.
package com.toolsonair.core.workflow.model;

public class VariableType {

	/**
	 * Packs the four characters into a long, the first one highest: "rouC" gives 0x726f7543.
	 */
	public static long varTypeFromFourCC(String _fourCC) {
		long type = 0;
		for (int i = 0; i < 4; i++) {
			type = (type << 8) | (_fourCC.charAt(i) & 0xff);
		}
		return type;
	}
}
