/*
 * Drives onboarding end to end with no stored panel. The user types a name and number and confirms
 * a PIN, and the app sends CFG_ALL. The panel's config and info SMS then arrive as broadcasts
 * until the panel is stored and the panel screen opens. Further tests cover a screen stopped or
 * recreated mid-wait, a retry after a wrong-PIN reply, an empty field, and the terms link.
 */
package faac.it.homelock;

import static faac.it.homelock.TestApp.CONFIG;
import static faac.it.homelock.TestApp.NUMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    /**
     * Granting the SMS and phone-state permissions first lets onboarding go on without asking;
     * idling afterwards puts any dialog that Next opens on screen.
     */
    private Activity fillIn(String name, String number) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        Activity onBoarding = TestApp.start();
        ((TextInputLayout) onBoarding.findViewById(R.id.name)).getEditText().setText(name);
        ((TextInputLayout) onBoarding.findViewById(R.id.number)).getEditText().setText(number);
        onBoarding.findViewById(R.id.next).performClick();
        TestApp.idle();
        return onBoarding;
    }

    @Test
    public void setsUpThePanelFromItsConfigAndInfoSms() {
        OnBoardingActivity onBoarding = (OnBoardingActivity) fillIn("Casa", NUMBER);
        // The request must reach NUMBER, which sentSms asserts, with $$ and eight word characters
        // ahead of CFG_ALL.
        TestApp.enterPin("123456");
        assertTrue(TestApp.sentSms().matches("\\$\\$\\w{8}CFG_ALL"));

        // The config comes in two SMS, and the progress dialog counts them before the info SMS
        // completes setup.
        TestApp.receiveSms(NUMBER, CONFIG[0]);
        TestApp.receiveSms(NUMBER, CONFIG[1]);
        assertEquals("Ricevuti 2 messaggi di configurazione", shadowOf(onBoarding.progressDialog).getMessage().toString());
        TestApp.receiveSms(NUMBER, TestApp.info("IDrr", "GrrA", "IDD"));

        assertEquals(NUMBER, SharedPreferenceUtils.getPanel(onBoarding).getNumber());
        assertEquals("Giorno", SharedPreferenceUtils.getScenarios(onBoarding).get(1).getName());
        assertEquals(1, SharedPreferenceUtils.getPartitions(onBoarding).get(1).getState());
        assertEquals(1, SharedPreferenceUtils.getZones(onBoarding).get(1).getState());
        assertTrue(SharedPreferenceUtils.getOutputs(onBoarding).get(0).isActive());
        // Onboarding starts the panel screen with from_onboarding set to true and finishes itself.
        Intent opened = shadowOf(onBoarding).peekNextStartedActivity();
        assertTrue(opened.getBooleanExtra("from_onboarding", false));
        assertTrue(onBoarding.isFinishing());

        // Opened from onboarding, the panel screen must not refresh on entry, so the last SMS is
        // still the config request.
        Activity panel = TestApp.next(onBoarding);
        assertTrue(panel instanceof PanelActivity);
        assertTrue(TestApp.sentSms().endsWith("CFG_ALL")); // sends nothing
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog); // asks no PIN
    }

    @Test
    public void theWaitGoesOnWhenTheScreenStopsOrIsRecreated() {
        fillIn("Casa", NUMBER);
        TestApp.enterPin("123456");
        // Pausing, stopping and restarting while waiting must keep the pending setup; both config
        // SMS arrive only after the restart.
        TestApp.shown.pause().stop();
        TestApp.shown.restart().resume();
        TestApp.receiveSms(NUMBER, CONFIG[0]);
        TestApp.receiveSms(NUMBER, CONFIG[1]);

        // Recreation replaces the activity; the new one must show the progress dialog again and
        // still finish setup on the info SMS.
        OnBoardingActivity onBoarding = (OnBoardingActivity) TestApp.shown.recreate().get();
        assertTrue(onBoarding.progressDialog.isShowing());
        TestApp.receiveSms(NUMBER, TestApp.info("IDrr", "GrrA", "IDD"));
        assertEquals("Finestra", SharedPreferenceUtils.getZones(onBoarding).get(1).getName());
        assertTrue(TestApp.next(onBoarding) instanceof PanelActivity);
    }

    @Test
    public void aCorrectedNumberGetsTheSetupSmsAfterAWrongPinReply() {
        // A wrong number and PIN draw PIN ERRATO from that number; the same screen then takes the
        // corrected number and a new PIN.
        fillIn("Casa", "3330000000");
        TestApp.enterPin("000000");
        TestApp.receiveSms("3330000000", "PIN ERRATO");

        // TestApp.shown is still the onboarding controller that fillIn created.
        Activity onBoarding = TestApp.shown.get();
        ((TextInputLayout) onBoarding.findViewById(R.id.number)).getEditText().setText(NUMBER);
        onBoarding.findViewById(R.id.next).performClick();
        TestApp.idle();
        TestApp.enterPin("123456");
        // Besides the ending, sentSms checks that this request went to the corrected NUMBER.
        assertTrue(TestApp.sentSms().endsWith("CFG_ALL"));
    }

    @Test
    public void nextDoesNothingWhileAFieldIsEmpty() {
        // With the name empty, Next must open no dialog at all, so no PIN is asked.
        fillIn("", NUMBER);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theTermsLinkOpensTheTerms() {
        // A fresh start has no panel, so onboarding opens, and its link must start TosActivity.
        Activity onBoarding = TestApp.start();
        onBoarding.findViewById(R.id.tos_link).performClick();
        assertTrue(TestApp.next(onBoarding) instanceof TosActivity);
    }
}
