/*
 * Runs the alarm-panel screen: a bottom bar swaps four fragments, and the user's commands go to
 * the panel by SMS through NetworkManager, with the screen then waiting for the reply. Every
 * command follows one path: showPinDialogAndSend asks for the PIN, then the callback records
 * startTimeout, registers for incoming SMS, starts the timer in registerForSmsTimeout, sends the
 * SMS and shows a progress dialog the user cannot cancel. Replies come back through the
 * NetworkManagerListener callbacks, which clear startTimeout, emit true on subject and dispose the
 * timer. startTimeout survives recreation through the saved state, so onStart can resume the wait
 * for the time that is left.
 */
package faac.it.homelock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import faac.it.homelock.network.NetworkManager;
import faac.it.homelock.network.NetworkManagerListener;
import faac.it.homelock.network.SMSInfoParser;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PanelActivity extends AppCompatActivity
        implements
        OnHomeInteractionListener, OnZoneInteractionListener, OnOutputInteractionListener, NetworkManagerListener, OnSettingsInteractionListener {

    /**
     * Reply window in milliseconds (45 s), counted from startTimeout; onStart also uses it to work
     * out how much of the wait is left.
     */
    static final long maxTimeout = 45 * 1000;
    NetworkManager networkManager;
    ProgressDialog progressDialog;
    /**
     * Send time of the pending request; null means none is pending. Each send callback sets it and
     * both reply handlers clear it.
     */
    Date startTimeout;

    /**
     * Reply signal. The reply handlers emit true on it and the chain built in
     * registerForSmsTimeout listens. Being a PublishSubject, it only delivers values emitted after
     * that chain has subscribed.
     */
    PublishSubject<Boolean> subject = PublishSubject.create();
    /**
     * Subscription of the most recent timeout chain, kept so that a reply or onStop can cancel the
     * timer before it fires.
     */
    Disposable timeoutDisposable;

    /**
     * While this is null, receivedInfoSMS parses the reply into the stored zones, partitions and
     * outputs.
     */
    String configSMS;


    /**
     * Each tab replaces the container's fragment with a new instance. It returns true so the tab
     * shows as selected, and false for any other id so the selection stays unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    HomeFragment homeFragment = HomeFragment.newInstance();
                    FragmentManager homeFragmentManager = getSupportFragmentManager();
                    // replace rather than add, so that only one fragment occupies
                    // fragment_container at a time.
                    homeFragmentManager.beginTransaction().replace(R.id.fragment_container, homeFragment).commit();
                    return true;
                case R.id.navigation_zones:
                    ZonesFragment zonesFragment = ZonesFragment.newInstance();
                    FragmentManager zonesFragmentManager = getSupportFragmentManager();
                    zonesFragmentManager.beginTransaction().replace(R.id.fragment_container, zonesFragment).commit();
                    return true;
                case R.id.navigation_outputs:
                    OutputsFragment outputsFragment = OutputsFragment.newInstance();
                    FragmentManager outputsFragmentManager = getSupportFragmentManager();
                    outputsFragmentManager.beginTransaction().replace(R.id.fragment_container, outputsFragment).commit();
                    return true;
                case R.id.navigation_settings:
                    SettingsFragment settingsFragment = SettingsFragment.newInstance();
                    FragmentManager settingsFragmentManager = getSupportFragmentManager();
                    settingsFragmentManager.beginTransaction().replace(R.id.fragment_container, settingsFragment).commit();
                    return true;
            }
            return false;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo_nav);

        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);

        // A stored panel is needed here: getPanel returns null when none is saved or its JSON
        // cannot be read.
        Panel panel = SharedPreferenceUtils.getPanel(this);
        getSupportActionBar().setTitle(" " + getString(R.string.app_name) + " - " + panel.getName());
        // NetworkManager is tied to the panel's number, and every command and reply in this
        // activity goes through it.
        networkManager = new NetworkManager(panel.getNumber());

        // On recreation the fragment manager restores the shown fragment itself, so the home
        // fragment is added only on first creation.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = HomeFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.fragment_container, homeFragment).commit();

            // Arriving with the from_onboarding extra skips the automatic info request. Any other
            // first start asks for the PIN at once.
            boolean isFirstTime = getIntent() != null && getIntent().hasExtra("from_onboarding");

            if (!isFirstTime)
                refresh();
        } else {
            // A pending request is read back here, because onRestoreInstanceState runs after onStart.
            // -1 means no request was pending when the state was saved.
            long startTimeoutTime = savedInstanceState.getLong("startTimeout", -1);
            if (startTimeoutTime != -1)
                startTimeout = new Date(startTimeoutTime);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts the same PIN-and-info-request flow as the one run at startup, then still defers
        // to super.
        if (item.getItemId() == R.id.refresh)
            refresh();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only while a request is pending, so onCreate reads back its -1 default
        // otherwise.
        if (startTimeout != null)
            outState.putLong("startTimeout", startTimeout.getTime());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The screen is kept on while waiting. Only a true from subject counts as a reply. If none
     * arrives within timeoutInMilliseconds, onError dismisses the progress dialog, stops listening for
     * SMS and shows an alert.
     */
    private void registerForSmsTimeout(long timeoutInMilliseconds) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // filter ignores false values. timeout raises onError if no true arrives within the
        // window. observeOn moves the callbacks to the main thread, because RxJava's timeout
        // signals on its computation scheduler and the callbacks touch the window and dialogs.
        subject
                .filter(aBoolean -> aBoolean)
                .timeout(timeoutInMilliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that receivedInfoSMS, receivedWrongPinSMS and onStop can cancel
                        // the timer.
                        timeoutDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean value) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (networkManager != null)
                            networkManager.deregisterForReceiveSms();
                        new AlertDialog.Builder(PanelActivity.this)
                                .setTitle(R.string.attention)
                                .setMessage("Si è verificato un problema durante la ricezione dei messaggi ti preghiamo di riprovare")
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening starts at every onStart and is undone in onStop, so replies are only handled
        // while the activity is started.
        networkManager.registerForReceiveSms(this);
        networkManager.setNetworkManagerListener(this);


        if (startTimeout != null) {
            // For example, if the request went out at t=0 and the activity restarts at t=30 000
            // ms, then 0 + 45 000 − 30 000 = 15 000 ms are left and a new 15 s timer starts. If 45
            // s or more have passed, the result is ≤ 0 and no timer or dialog is restored.
            long remainingTime = startTimeout.getTime() + maxTimeout - new Date().getTime();
            if (remainingTime > 0) {
                registerForSmsTimeout(remainingTime);
                // onStop dismissed any earlier dialog, so a new, non-cancelable one is shown for
                // the time that is left.
                if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                    progressDialog = new ProgressDialog(PanelActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The SMS listener, the timer and the dialog live only between onStart and onStop.
        // onStart registers and shows them again.
        networkManager.deregisterForReceiveSms();

        if (timeoutDisposable != null && !timeoutDisposable.isDisposed())
            timeoutDisposable.dispose();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

    }

    private void refresh() {
        showPinDialogAndSend(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The timestamp is set before anything else so that saved state sees the pending
                // request. The timer subscribes before the SMS goes out, so subject cannot emit a
                // reply before anyone is listening.
                startTimeout = new Date();
                networkManager.registerForReceiveSms(PanelActivity.this);
                registerForSmsTimeout(maxTimeout);
                // The text comes from the PIN dialog, which only accepts exactly six numeric
                // characters.
                String pin = dialog.getInputEditText().getText().toString();
                networkManager.sendInfoSms(pin);
                progressDialog = new ProgressDialog(PanelActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }


    @Override
    public void receivedConfigSMS(String message) {

    }

    @Override
    public void receivedSMS() {

    }

    @Override
    public void receivedInfoSMS(String message) {
        // The reply teardown runs in a set order: dismiss the dialog, clear the pending timestamp,
        // signal subject, then cancel the timer so it cannot fire an error after the reply.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        startTimeout = null;
        // The dispose drops the observer's onNext, which is queued to the main thread, so the
        // keep-screen-on flag is cleared here.
        subject.onNext(true);
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed())
            timeoutDisposable.dispose();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (configSMS == null) { // parse info sms
            // The stored lists are copied into ArrayLists for the parser to update.
            ArrayList<Zone> zones = new ArrayList<>(SharedPreferenceUtils.getZones(this));
            ArrayList<Partition> partitions = new ArrayList<>(SharedPreferenceUtils.getPartitions(this));
            ArrayList<Output> outputs = new ArrayList<>(SharedPreferenceUtils.getOutputs(this));

            // the parser updates the given lists in place
            new SMSInfoParser(message, partitions, zones, outputs);
            // Writing the parsed state back lets the fragments, which read these preferences, show
            // the panel's current status.
            SharedPreferenceUtils.savePartitions(PanelActivity.this, partitions);
            SharedPreferenceUtils.saveZones(PanelActivity.this, zones);
            SharedPreferenceUtils.saveOutputs(PanelActivity.this, outputs);
        }


    }

    @Override
    public void receivedWrongPinSMS() {
        // Performs the same teardown as receivedInfoSMS, since a wrong-PIN reply also ends the
        // wait. It then tells the user the PIN was rejected.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        startTimeout = null;
        subject.onNext(true);
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed())
            timeoutDisposable.dispose();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new AlertDialog.Builder(this)
                .setMessage(R.string.wrong_pin)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onScenarioInteractionListener(int id) {
        showPinDialogAndSend(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                startTimeout = new Date();
                networkManager.registerForReceiveSms(PanelActivity.this);
                registerForSmsTimeout(maxTimeout);
                String pin = dialog.getInputEditText().getText().toString();
                // Sends the command for the scenario with the given id, using the PIN from the
                // dialog.
                networkManager.sendScenarioCmdSms(pin, id);
                progressDialog = new ProgressDialog(PanelActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    @Override
    public void onPartitionInteractionListener(Partition partition) { // nothing at the moment
    }

    @Override
    public void onZoneInteractionListener(final Zone zone) {
        showPinDialogAndSend(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                startTimeout = new Date();
                networkManager.registerForReceiveSms(PanelActivity.this);
                registerForSmsTimeout(maxTimeout);
                String pin = dialog.getInputEditText().getText().toString();
                // Sends the opposite of the zone's current state: an included zone is sent false,
                // which asks the panel to exclude it, and the reverse.
                networkManager.sendZoneSms(pin, zone.getId(), !zone.isIncluded());
                progressDialog = new ProgressDialog(PanelActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    @Override
    public void onOutputClicked(final Output output) {

        showPinDialogAndSend(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                startTimeout = new Date();
                networkManager.registerForReceiveSms(PanelActivity.this);
                registerForSmsTimeout(maxTimeout);
                String pin = dialog.getInputEditText().getText().toString();
                // Toggles the output in the same way: an active output is sent false and an
                // inactive one true.
                networkManager.sendOutputCmdSms(pin, output.getId(), !output.isActive());
                progressDialog = new ProgressDialog(PanelActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });

    }

    private void showPinDialogAndSend(MaterialDialog.SingleButtonCallback positive) {
        // Shows a numeric password field limited to exactly 6 characters (inputRange 6, 6) that
        // cannot be left empty. The input callback does nothing, so the caller's positive-button
        // callback reads the PIN straight from the dialog's EditText.
        new MaterialDialog.Builder(PanelActivity.this)
                .title(R.string.insert_pin)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                .inputRange(6, 6)
                .input(null, null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .onPositive(positive)
                .show();

    }

    @Override
    public void onResetConfiguration() {
        // After confirmation, every stored preference is wiped and onboarding is opened. finish()
        // removes this screen so Back cannot return to a panel that no longer exists.
        new MaterialDialog.Builder(PanelActivity.this)
                .title(R.string.attention)
                .content(R.string.alert_reset)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPreferenceUtils.deleteAll(PanelActivity.this);
                        Intent intent = new Intent(PanelActivity.this, OnBoardingActivity.class);
                        startActivity(intent);
                        finish();

                    }
                })
                .show();
    }
}
