/*
 * Callback receiving the zone the user interacted with.
 */
package faac.it.homelock;

public interface OnZoneInteractionListener
{
	void onZoneInteractionListener(Zone zone);
}
