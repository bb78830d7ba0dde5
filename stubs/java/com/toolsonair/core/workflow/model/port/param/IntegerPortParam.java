// Stand-in for the engine's annotation of a integer port: a unit's public field that carries it gets the port.
package com.toolsonair.core.workflow.model.port.param;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IntegerPortParam {
	String name();
	String uid();
	boolean isInput() default false;
	boolean isOutput() default false;
}
