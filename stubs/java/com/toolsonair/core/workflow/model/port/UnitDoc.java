// Stand-in for the engine's annotation that documents a unit.
package com.toolsonair.core.workflow.model.port;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UnitDoc {
	String doc();
}
