package faac.it.homelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start: the panel screen when a panel is stored, else onboarding.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasPanel = SharedPreferenceUtils.getPanel(this) != null;
        startActivity(new Intent(this, hasPanel ? PanelActivity.class : OnBoardingActivity.class));
        finish();
    }
}
