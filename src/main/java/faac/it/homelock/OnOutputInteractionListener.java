/*
 * Callback receiving the output whose checkbox the user toggled in the list.
 */
package faac.it.homelock;

public interface OnOutputInteractionListener
{
	void onOutputClicked(Output output);
}
