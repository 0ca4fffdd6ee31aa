/*
 * Exchanges SMS with a panel at one phone number. Each send method builds a body of "$$", a
 * freshly encrypted PIN and the request text, then sends it to that number. registerForReceiveSms
 * listens for incoming SMS from the same number and passes them to a weakly held listener.
 * Configuration replies can span several messages, so they are gathered in bufferConfigSms until a
 * part carrying "&0" completes them. setNetworkManagerListener must be called before any SMS
 * arrives and before deregisterForReceiveSms, because both dereference the listener reference
 * without checking it.
 */
package faac.it.homelock.network;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.cantrowitz.rxbroadcast.RxBroadcast;

import faac.it.homelock.network.request.SMSChangeOutput;
import faac.it.homelock.network.request.SMSChangeScenario;
import faac.it.homelock.network.request.SMSChangeZone;
import faac.it.homelock.network.request.SMSConfigRequest;
import faac.it.homelock.network.request.SMSInfoRequest;
import faac.it.homelock.network.request.SMSRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;

public class NetworkManager {

  String number;
  private WeakReference<NetworkManagerListener> listener;
  Disposable disposable;
  private String bufferConfigSms = "";

  /**
   * Substring match, so a sender address with a prefix in front of the stored number still passes;
   * only the first part's sender is checked.
   */
  Predicate<Intent> smsSenderFilter = new Predicate<Intent>() {
    @Override
    public boolean test(Intent o) throws Exception {
      boolean isFromPanel = false;
      final SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(o);
      if (messages.length > 0 && messages[0].getDisplayOriginatingAddress().contains(number))
        isFromPanel = true;
      return isFromPanel;
    }
  };

  /**
   * A long SMS arrives as several parts in one intent, and their bodies are joined in order into
   * one string.
   */
  private Function<Intent, String> extractSMSMessage = intent -> {
    String sms = "";
    final SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
    for (final SmsMessage message : messages) {
      sms += message.getMessageBody();
    }
    return sms;
  };


  public NetworkManager(String number) {
    super();
    this.number = number;

  }

  private Observable<String> getReceiveSMSObservable(Context context) {
    IntentFilter intFilt = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
    return RxBroadcast
        .fromBroadcast(context, intFilt)
        .filter(smsSenderFilter)
        .map(extractSMSMessage);
  }

  private void sendSms(String smsBody) {
    SmsManager smsManager = SmsManager.getDefault();
    smsManager.sendTextMessage(this.number, null, smsBody, null, null);
  }

  private String getSmsBodyFromRequest(SMSRequest smsrequest, String pin) {
    String encryptedPin = EncryptPin.encrypt(pin);
    return "$$" + encryptedPin + smsrequest.toSMSRequest();
  }

  public void sendInfoSms(String pin) {
    SMSInfoRequest infoRequest = new SMSInfoRequest();
    sendSms(getSmsBodyFromRequest(infoRequest, pin));
  }

  public void sendDescriptionsSms(String pin) {
    // Discards any unfinished earlier configuration reply before asking for a new one.
    bufferConfigSms = "";
    SMSConfigRequest configRequest = new SMSConfigRequest();
    sendSms(getSmsBodyFromRequest(configRequest, pin));
  }

  public void sendScenarioCmdSms(String pin, int scenarioID) {
    SMSChangeScenario changeRequest = new SMSChangeScenario(scenarioID);
    sendSms(getSmsBodyFromRequest(changeRequest, pin));
  }

  public void sendOutputCmdSms(String pin, int outputID, boolean activate) {
    SMSChangeOutput changeOutput = new SMSChangeOutput(outputID, activate);
    sendSms(getSmsBodyFromRequest(changeOutput, pin));
  }

  public void sendZoneSms(String pin, int numZone, boolean activate) {
    SMSChangeZone changeZone = new SMSChangeZone(numZone, activate);
    sendSms(getSmsBodyFromRequest(changeZone, pin));
  }

  public void registerForReceiveSms(Context context) {

    // Subscribes only when no live subscription exists, so repeated calls do not deliver each SMS
    // twice.
    if (disposable == null || (disposable != null && disposable.isDisposed())) {
      disposable = getReceiveSMSObservable(context).subscribe(new Consumer<String>() {
        @Override
        public void accept(String s) throws Exception {

          // A wrong-PIN reply triggers only receivedWrongPinSMS. Any other message first triggers
          // receivedSMS and is then routed as configuration if it contains '%', or as status
          // otherwise.
          if (s.contains("PIN ERRATO")) {
            //wrong pin received

            if (listener.get() != null) listener.get().receivedWrongPinSMS();
          }
          else {
            //other message received

            if (listener.get() != null) listener.get().receivedSMS();

            //config message received
            if (s.contains("%")) {

              s = s.trim();
              // The part carrying "&0" ends the reply: the marker is removed and the whole buffer
              // is passed on. The buffer is not emptied here, so a later reply appends to it
              // unless sendDescriptionsSms runs first.
              if (s.contains("&0")) {
                bufferConfigSms += s.replace("&0", "");
                if (listener.get() != null) listener.get().receivedConfigSMS(bufferConfigSms);
              }
              else
                bufferConfigSms += s;
            }
            else {
              //info message received
              String infoSms = s.trim();

              if (listener.get() != null) listener.get().receivedInfoSMS(infoSms);
            }

          }
        }
      });
    }
  }

  public void deregisterForReceiveSms() {
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
    // The weak reference is cleared, so nothing is notified until setNetworkManagerListener is
    // called again.
    if (listener.get() != null) listener.clear();
  }

  public void setNetworkManagerListener(NetworkManagerListener listener) {

    //if it is null set it
    if (this.listener == null) {
      this.listener = new WeakReference<>(listener);
    }
    else {
      //if this.listener.get() is null set it with the new value, we know that this.listener isn't null
      if (this.listener.get() == null) {
        this.listener = new WeakReference<>(listener);
      }
      else if (!this.listener.get().equals(listener)) { //same listener no need to replace, different case
        this.listener.clear();
        this.listener = new WeakReference<>(listener);
      }
    }

  }

}
