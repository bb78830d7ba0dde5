// Stand-in for the engine's annotation of a function that a unit offers other units.
package com.toolsonair.core.workflow.model.unit.exposing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ExposedUnitFunction {
	String name();
	String uid();
}
