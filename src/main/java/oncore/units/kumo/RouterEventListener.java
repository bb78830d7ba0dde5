/*
 * Callback for router events; only periodic updates are defined.
 */
package oncore.units.kumo;

public interface RouterEventListener {

	public static final int EVENT_PERIODIC_UPDATE = 1;
	
    public void listenTo(int _event);
	
}
