/*
 * Shows the terms of service in its own layout, with the terms link's label as the action bar
 * title.
 */
package faac.it.homelock;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the terms of service, opened from the onboarding link.
 */
public class TosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        getSupportActionBar().setTitle(R.string.tos_link);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy makes views inflated by this screen use the
        // fonts it sets up.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
