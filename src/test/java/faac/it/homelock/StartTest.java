/*
 * Checks where the launcher leads: to onboarding when no panel is stored, otherwise to the panel
 * screen titled with the stored name.
 */
package faac.it.homelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnboardingWhenNoPanelIsStored() {
        assertTrue(TestApp.start() instanceof OnBoardingActivity);
    }

    @Test
    public void opensThePanelScreenOfTheStoredPanel() {
        TestApp.storePanel();
        Activity panel = TestApp.start();
        assertTrue(panel instanceof PanelActivity);
        // The expected title starts with a space before HomeLock and ends with the panel's name.
        assertEquals(" HomeLock - Casa", ((PanelActivity) panel).getSupportActionBar().getTitle().toString());
    }
}
