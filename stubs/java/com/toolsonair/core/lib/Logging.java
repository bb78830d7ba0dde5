// Stand-in for the engine's logging: the five files call error() only.
package com.toolsonair.core.lib;

public class Logging {

	public static void error(String _message) {
		System.err.println("ERROR " + _message);
	}
}
