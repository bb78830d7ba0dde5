package oncore.units.kumo;

import com.toolsonair.core.workflow.model.Unit;

import javax.swing.Timer;

/**
 * Router base class. Any router needs to implement and provide
 * functions for getting and setting crosspoints, information about the device
 */
public abstract class Router {

	// router's IP address
	String ipAddress;
	// TCP port for connecting to the router
	int port;

	/**
	 * This stays null until setListener() is called.
	 */
	RouterEventListener listener;

	/**
	 * Used for logging. It is null after dispose().
	 */
	Unit routerUnit;

	/**
	 * Notifies the listener with EVENT_PERIODIC_UPDATE about once a second while connected, on the
	 * Swing event thread where the router's other calls run. dispose() stops it.
	 */
	final Timer updateTimer = new Timer(1000, _e -> {
		if (listener != null && isConnected()) {
			listener.listenTo(RouterEventListener.EVENT_PERIODIC_UPDATE);
		}
	});

	/**
	 * constructor
	 *
	 * @param _routerUnit
	 */
	public Router(Unit _routerUnit) {
		super();
		this.routerUnit = _routerUnit;
		updateTimer.start();
	}

	/**
	 * set the Object that will be notified on certain events
	 *
	 * @param _listener
	 */
	public void setListener(RouterEventListener _listener) {
		this.listener = _listener;

	}

	/**
	 * called when the Router gets freed
	 */
	public void dispose() {
		// Disconnecting happens while routerUnit is still set. After dispose the router must not
		// be used again, since its logging goes through routerUnit.
		updateTimer.stop();
		disconnect();
		routerUnit = null;
	}

	/**
	 * check connection status of the router
	 *
	 * @return true if currently connected, false otherwise
	 */
	abstract boolean isConnected();

	/**
	 * connect to the router
	 *
	 * @return true on connect success, false otherwise
	 */
	abstract boolean connect();

	/**
	 * disconnect from the router
	 *
	 * @return true always
	 */
	abstract boolean disconnect();

	/**
	 * whether the router values need constant updating
	 *
	 * @return true if we need constant updates, false otherwise
	 */
	abstract boolean needsConstantUpdate();

	/**
	 * set router connection parameters, ip & port
	 *
	 * @param _ipAddress
	 * @param _port
	 */
	void setConnectionParams(String _ipAddress, int _port) {
		// The new values are only stored. They take effect at the next connect(), and an open
		// connection keeps its old peer.
		this.ipAddress = _ipAddress;
		this.port = _port;
	}

	/**
	 * get crosspoint of the router
	 *
	 * @param _destination
	 * @return the source ID that is connected to the destination
	 */
	abstract int getCrossPoint(int _destination);

	/**
	 * switch crosspoint
	 *
	 * @param _destination
	 * @param _source
	 * @return True if the crosspoint was executed, false otherwise
	 */
	abstract boolean setCrossPoint(int _destination, int _source);

	/**
	 * get number of sources the router has
	 *
	 * @return number of sources
	 */
	abstract int getNumberOfSources();

	/**
	 * get number of destinations the router has
	 *
	 * @return number of destinations
	 */
	abstract int getNumberOfDestinations();

	/**
	 * Get the name of the router
	 *
	 * @return Router name
	 */
	abstract String getRouterName();

	/**
	 * Get the number of levels that the router supports
	 *
	 * @return number of levels
	 */
	abstract int getDefaultLevels();

}
