// Stand-in for the engine's unit. As the engine does when it makes a plug-in, a new unit creates
// each public port field that carries a *PortParam annotation, and takes the name in its
// @UnitPluginImpl.
package com.toolsonair.core.workflow.model;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Unit {

	protected String name;
	final Map<String, Port<?>> ports = new HashMap<>();
	final List<UnitObserver> observers = new ArrayList<>();
	Consumer<Variable<?>> inputListener;
	boolean defaultTrigger;
	boolean startedUp;

	public Unit() {
		UnitPluginImpl plugin = getClass().getAnnotation(UnitPluginImpl.class);
		name = plugin != null ? plugin.name() : null;
		try {
			for (Field field : getClass().getFields()) {
				for (Annotation param : field.getAnnotations()) {
					Class<? extends Annotation> type = param.annotationType();
					if (type.getSimpleName().endsWith("PortParam")) {
						Port<?> port = (Port<?>) field.getType().getConstructor(Unit.class, String.class, boolean.class)
								.newInstance(this, type.getMethod("uid").invoke(param), type.getMethod("isInput").invoke(param));
						field.set(this, port);
						ports.put(port.uid, port);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create the ports of " + getClass().getName(), e);
		}
	}

	public String getUnitName() {
		return name;
	}

	public void info(String _message) {
		System.err.println("INFO " + name + ": " + _message);
	}

	public void error(String _message) {
		System.err.println("ERROR " + name + ": " + _message);
	}

	public Port<?> getPortWithId(String _uid) {
		return ports.get(_uid);
	}

	public void setValueChangeListener(Port<?> _port, Consumer<Variable<?>> _listener) {
		_port.listener = _listener;
	}

	public void setDefaultTrigger(boolean _fire) {
		defaultTrigger = _fire;
	}

	public boolean getDefaultTrigger() {
		return defaultTrigger;
	}

	public void addObserver(UnitObserver _observer) {
		observers.add(_observer);
	}

	public void broadcastChange(UnitObserver.ChangeType _type, int _value) {
		for (UnitObserver observer : new ArrayList<>(observers)) {
			observer.unitChanged(this, _type, _value);
		}
	}

	/**
	 * Called by the host once the unit is set up and its saved values are in.
	 */
	public void startUp() {
		startedUp = true;
	}

	public boolean isStartedUp() {
		return startedUp;
	}
}
