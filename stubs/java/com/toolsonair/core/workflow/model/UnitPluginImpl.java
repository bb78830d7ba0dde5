// Stand-in for the engine's annotation that names a unit plug-in.
package com.toolsonair.core.workflow.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UnitPluginImpl {
	String name();
	long uid();
	String version();
}
