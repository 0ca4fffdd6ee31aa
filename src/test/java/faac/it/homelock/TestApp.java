package faac.it.homelock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import faac.it.homelock.network.SMSConfigParser;
import faac.it.homelock.network.SMSInfoParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Drives the app as a user and the panel would: starts it from its launcher, answers the PIN
 * dialog, and delivers the panel's SMS as Android does.
 */
final class TestApp {
    static final String NUMBER = "3331234567";
    static final String[] CONFIG = {"%P1Casa%P2Garage%S1Notte%S3Giorno%S4%U01Luce%U03Cancello", "%Z01Porta%Z04Finestra&0"};

    /** Stores a panel as onboarding does, from CONFIG and an info SMS. */
    static void storePanel() {
        Context context = RuntimeEnvironment.getApplication();
        SMSConfigParser config = new SMSConfigParser(CONFIG[0] + CONFIG[1].replace("&0", ""));
        new SMSInfoParser(info("IDrr", "GrrA", "IDD"), config.getPartitionDescriptions(), config.getZoneDescriptions(), config.getOutputDescriptions());
        SharedPreferenceUtils.savePanel(context, new Panel("Casa", NUMBER));
        SharedPreferenceUtils.saveScenarios(context, config.getScenarioDescriptions());
        SharedPreferenceUtils.savePartitions(context, config.getPartitionDescriptions());
        SharedPreferenceUtils.saveZones(context, config.getZoneDescriptions());
        SharedPreferenceUtils.saveOutputs(context, config.getOutputDescriptions());
    }

    /** The screen that next showed last, to stop, start or recreate it. */
    static ActivityController<? extends Activity> shown;

    /** Starts the app from its launcher and returns the screen that it opens. */
    static Activity start() {
        return next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    /** Shows the screen that the given one started last. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            return shown.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the PIN into the dialog on screen and confirms it. */
    static void enterPin(String pin) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(pin);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** The text of the last SMS sent, which must have gone to the panel. */
    static String sentSms() {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(NUMBER, sms.getDestinationAddress());
        return sms.getText();
    }

    /** An info SMS: four partition states, up to 36 zone states (the rest at rest) and the outputs. */
    static String info(String partitions, String zones, String outputs) {
        return "ST:" + partitions + " Z:" + String.format("%-36s", zones).replace(' ', 'r') + " U:" + outputs;
    }

    /** Delivers an SMS as Android does: SMS_RECEIVED with one 3gpp SMS-DELIVER PDU, in UCS-2. */
    static void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81); // number of unknown type
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2)
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0, 0, 0, 0}, 0, 7); // 17/12/26 00:00:00
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);

        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /** The row at an adapter position of the list that the panel screen's tab shows. */
    static View row(Activity panel, int position) {
        idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) panel.findViewById(R.id.fragment_container)).getChildAt(0);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
