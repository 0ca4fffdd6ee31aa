/*
 * Callback asking the host to reset the stored configuration.
 */
package faac.it.homelock;

public interface OnSettingsInteractionListener
{
	void onResetConfiguration();
}
