/*
 * Callbacks that report a chosen partition or a scenario number to the host.
 */
package faac.it.homelock;

public interface OnHomeInteractionListener
{
	void onPartitionInteractionListener(Partition partition);
	void onScenarioInteractionListener(int scenarioNumber);
}
