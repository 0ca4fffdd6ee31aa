/*
 * Callbacks through which NetworkManager reports SMS received from the panel.
 */
package faac.it.homelock.network;

public interface NetworkManagerListener {

  void receivedConfigSMS(String string);

  void receivedInfoSMS(String string);

  void receivedWrongPinSMS();

  void receivedSMS();

}
