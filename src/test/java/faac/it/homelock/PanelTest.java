/*
 * Exercises the panel screen over a panel stored before each test. It covers the PIN-guarded INFO
 * refresh on entry and from the menu, and the reply that changes icons, ticks and status texts on
 * the home, zones and outputs tabs. It also covers scenario buttons, the wrong-PIN and no-reply
 * alerts, recreation while waiting, and the reset back to onboarding. Rows are read through
 * TestApp.row and dialogs through ShadowDialog.
 */
package faac.it.homelock;

import static faac.it.homelock.TestApp.NUMBER;
import static faac.it.homelock.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @Before
    public void storePanel() {
        // Every test starts from the panel Casa at NUMBER, with the lists storePanel saves.
        TestApp.storePanel();
    }

    @After
    public void resetRx() {
        // One test routes the computation scheduler to a TestScheduler; resetting keeps that out
        // of the other tests.
        RxJavaPlugins.reset();
    }

    /** Starts the app on the stored panel and leaves the PIN dialog of the refresh on entry. */
    private static Activity startSkippingRefresh() {
        Activity panel = TestApp.start();
        // The refresh on entry opens a PIN dialog; closing it leaves the screen idle for the
        // test's own actions.
        ShadowDialog.getLatestDialog().dismiss();
        return panel;
    }

    private static Activity showTab(Activity panel, int item) {
        ((BottomNavigationView) panel.findViewById(R.id.navigation_view)).setSelectedItemId(item);
        TestApp.idle();
        return panel;
    }

    private static int icon(Activity panel, int position) {
        // Returns the resource id the row's status image was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) row(panel, position).findViewById(R.id.status_image)).getDrawable()).getCreatedFromResId();
    }

    private static boolean keepsScreenOn(Activity panel) {
        // The wait for a reply is expected to set FLAG_KEEP_SCREEN_ON, and the reply to clear it.
        return (panel.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static String message(Dialog dialog) {
        // Reads the text of the dialog's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void entryAsksThePinSendsInfoAndTheReplyChangesThePartitionIcons() {
        Activity panel = TestApp.start();
        // Rows 3 and 4 carry the partition icons; row 3 starts as ic_armed from partition 1's
        // stored state 0.
        assertEquals(R.drawable.ic_armed, icon(panel, 3));
        TestApp.enterPin("123456");
        assertTrue(TestApp.sentSms().matches("\\$\\$\\w{8}INFO"));
        // The screen stays on until the INFO reply arrives.
        assertTrue(keepsScreenOn(panel));

        TestApp.receiveSms(NUMBER, TestApp.info("SIrr", "", "DDD"));
        assertFalse(keepsScreenOn(panel));
        assertEquals(R.drawable.ic_alarm, icon(panel, 3));
        assertEquals(R.drawable.ic_armed, icon(panel, 4));
    }

    @Test
    public void theRefreshItemSendsInfoAndTheReplyChangesThePartitionIcons() {
        Activity panel = startSkippingRefresh();
        // The toolbar refresh asks for the PIN again and sends INFO; a leading D in the reply then
        // disarms partition 1.
        shadowOf(panel).clickMenuItem(R.id.refresh);
        TestApp.enterPin("123456");
        assertTrue(TestApp.sentSms().endsWith("INFO"));

        TestApp.receiveSms(NUMBER, TestApp.info("DDrr", "", "DDD"));
        assertEquals(R.drawable.ic_disarmed, icon(panel, 3));
    }

    @Test
    public void aScenarioButtonShowsItsConfigNameAndSendsItsNumber() {
        Activity panel = startSkippingRefresh();
        // Row 1 holds the scenario buttons; button 3 takes the config name of S3, while the absent
        // S2 keeps the default label.
        TextView button3 = row(panel, 1).findViewById(R.id.button_sensor_3);
        assertEquals("Giorno", button3.getText().toString());
        assertEquals("Scenario 2", ((TextView) row(panel, 1).findViewById(R.id.button_sensor_2)).getText().toString());

        button3.performClick();
        TestApp.enterPin("123456");
        // The click asks for the PIN and sends the button's number, padded as S03.
        assertTrue(TestApp.sentSms().endsWith("S03"));
    }

    @Test
    public void aWrongPinReplyFromThePanelShowsTheWrongPinAlert() {
        PanelActivity panel = (PanelActivity) TestApp.start();
        TestApp.enterPin("000000");
        // A reply from a number other than the stored panel is ignored, so the wait goes on; the
        // same text from NUMBER brings up the wrong_pin alert.
        TestApp.receiveSms("3470000000", "PIN ERRATO");
        assertTrue(panel.progressDialog.isShowing()); // another number is not the panel

        TestApp.receiveSms(NUMBER, "PIN ERRATO");
        assertEquals(panel.getString(R.string.wrong_pin), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void noReplyWithin45SecondsShowsTheRetryAlert() {
        TestScheduler time = new TestScheduler();
        // Routing the computation scheduler to a TestScheduler lets the test move time by hand: no
        // AlertDialog at 44 seconds, and the retry message one second later.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        TestApp.start();
        TestApp.enterPin("123456");
        time.advanceTimeBy(44, TimeUnit.SECONDS);
        TestApp.idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        time.advanceTimeBy(1, TimeUnit.SECONDS);
        TestApp.idle();
        assertTrue(message(ShadowDialog.getLatestDialog()).endsWith("ti preghiamo di riprovare"));
    }

    @Test
    public void aPendingReplyIsStillAwaitedAfterTheScreenIsRecreated() {
        TestApp.start();
        TestApp.enterPin("123456");
        // Recreating mid-wait must keep the progress dialog up; the reply still hides it and
        // stores partition 1 at state 2 from the leading S.
        PanelActivity panel = (PanelActivity) TestApp.shown.recreate().get();
        assertTrue(panel.progressDialog.isShowing());

        TestApp.receiveSms(NUMBER, TestApp.info("SIrr", "", "DDD"));
        assertFalse(panel.progressDialog.isShowing());
        assertEquals(2, SharedPreferenceUtils.getPartitions(panel).get(0).getState());
    }

    @Test
    public void theZonesTabShowsEachZoneAndATickSendsItsToggle() {
        // On the zones tab, row 1 is zone 1 and row 2 is zone 4; their stored states show the
        // fault text, and the alarm text in colorPrimary with ic_alarm.
        Activity panel = showTab(startSkippingRefresh(), R.id.navigation_zones);
        assertEquals(panel.getString(R.string.fault), ((TextView) row(panel, 1).findViewById(R.id.status_text)).getText().toString());
        TextView alarm = row(panel, 2).findViewById(R.id.status_text);
        assertEquals(panel.getString(R.string.alarm), alarm.getText().toString());
        assertEquals(ContextCompat.getColor(panel, R.color.colorPrimary), alarm.getCurrentTextColor());
        assertEquals(R.drawable.ic_alarm, icon(panel, 2));

        // Zone 4 is stored as included, so a tick asks for the PIN and sends Z04=E.
        CheckBox included = row(panel, 2).findViewById(R.id.checkBox);
        assertTrue(included.isChecked());
        included.performClick();
        TestApp.enterPin("123456");
        assertTrue(TestApp.sentSms().endsWith("Z04=E"));
    }

    @Test
    public void theOutputsTabShowsEachOutputAndATickSendsItsToggle() {
        Activity panel = showTab(startSkippingRefresh(), R.id.navigation_outputs);
        // Row 0 is a heading showing title_output; row 1 is U01, active, and row 2 is U03,
        // inactive, whose tick sends U03=A.
        assertEquals(panel.getString(R.string.title_output), ((TextView) row(panel, 0).findViewById(R.id.name)).getText().toString());
        assertTrue(((CheckBox) row(panel, 1).findViewById(R.id.checkBox)).isChecked());

        CheckBox active = row(panel, 2).findViewById(R.id.checkBox);
        assertFalse(active.isChecked());
        active.performClick();
        TestApp.enterPin("123456");
        assertTrue(TestApp.sentSms().endsWith("U03=A"));
    }

    @Test
    public void theInfoReplyShowsTheNewStatesOnTheZonesAndOutputsTabs() {
        // The zones tab is open when the reply arrives, so StoredListFragment rebuilds it: zone 4
        // shows tamper from S, and zone 1 loses its tick from g.
        Activity panel = showTab(TestApp.start(), R.id.navigation_zones);
        TestApp.enterPin("123456");
        TestApp.receiveSms(NUMBER, TestApp.info("IDrr", "grrS", "DDI"));
        assertEquals(panel.getString(R.string.tamper), ((TextView) row(panel, 2).findViewById(R.id.status_text)).getText().toString());
        assertFalse(((CheckBox) row(panel, 1).findViewById(R.id.checkBox)).isChecked());

        // The outputs tab is built after the reply, so U03 shows as active from the third letter,
        // I.
        showTab(panel, R.id.navigation_outputs);
        assertTrue(((CheckBox) row(panel, 2).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void resetConfirmedClearsEverythingAndOpensOnboarding() {
        // Confirming the reset should clear the panel and every list, finish this screen and open
        // onboarding.
        Activity panel = showTab(startSkippingRefresh(), R.id.navigation_settings);
        panel.findViewById(R.id.reset).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestApp.idle();

        assertNull(SharedPreferenceUtils.getPanel(panel));
        // The zones entry is gone as well, so getZones returns null rather than an empty list.
        assertNull(SharedPreferenceUtils.getZones(panel));
        assertTrue(panel.isFinishing());
        assertTrue(TestApp.next(panel) instanceof OnBoardingActivity);
    }
}
