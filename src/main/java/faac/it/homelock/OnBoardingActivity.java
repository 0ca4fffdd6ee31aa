/*
 * Registers a new control panel over SMS. The user enters a name and phone number, grants the SMS
 * and phone-state permissions and types a 6-digit PIN; a NetworkManager for that number then sends
 * the request and listens for the replies. A configuration SMS is kept, and the later info SMS
 * triggers parsing into zones, partitions, outputs and scenarios, which are saved before
 * PanelActivity opens. The wait lasts at most three minutes and is enforced by an RxJava timeout
 * on a subject. startTimeout and configSMS go into the saved state and the manager is retained
 * across configuration changes, so onStop can tear the wait down and onStart can rebuild it from
 * the time left.
 */
package faac.it.homelock;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import faac.it.homelock.network.NetworkManager;
import faac.it.homelock.network.NetworkManagerListener;
import faac.it.homelock.network.SMSConfigParser;
import faac.it.homelock.network.SMSInfoParser;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OnBoardingActivity extends AppCompatActivity implements NetworkManagerListener
{
	/**
	 * 180000 ms. It is the full window for a fresh request and the base for the time still left in
	 * onStart.
	 */
	final static long maxTimeout = 3 * 60 * 1000; //tre minuti

	TextInputLayout nameIL;
	TextInputLayout numberIL;

	NetworkManager networkManager;
	RxPermissions rxPermissions;

	/**
	 * Counts messages reported through receivedSMS and feeds only the progress text. It is not
	 * saved in the bundle, so a recreated activity starts counting again from 0.
	 */
	int countSMS = 0;
	/**
	 * Holds the configuration SMS until the info SMS arrives and is parsed. It is saved in the
	 * bundle so it survives recreation.
	 */
	String configSMS;
	String pin;

	ProgressDialog progressDialog;
	/**
	 * Non-null only while a reply is awaited. Both reply handlers clear it, so onStart will not
	 * restart a finished wait.
	 */
	Date startTimeout;
	Disposable timeoutDisposable;

	/**
	 * Emits true when a reply ends the wait. The timeout stream only watches for true values.
	 */
	PublishSubject<Boolean> subject = PublishSubject.create();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_boarding);

		//configuriamo la toolbar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setLogo(R.drawable.logo_nav);

		rxPermissions = new RxPermissions(this);

		nameIL = findViewById(R.id.name);
		numberIL = findViewById(R.id.number);

		// A wait in progress is read back here, because onRestoreInstanceState runs after onStart.
		// The manager that sent the request is kept from the previous instance.
		networkManager = (NetworkManager) getLastCustomNonConfigurationInstance();
		// A missing key reads back as the -1 sentinel and leaves startTimeout null, meaning no
		// wait is in progress.
		if(savedInstanceState != null)
		{
			configSMS = savedInstanceState.getString("configSMS");
			long savedTime = savedInstanceState.getLong("startTimeout", -1);

			if(savedTime != -1)
				startTimeout = new Date(savedTime);
		}

		getSupportActionBar().setTitle(" " + getString(R.string.app_name));
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public void openTos(View view)
	{
		Intent intent = new Intent(OnBoardingActivity.this, TosActivity.class);
		startActivity(intent);
	}

	public void onNext(View view)
	{
		// If either field is empty nothing happens. The PIN dialog opens only when RxPermissions
		// reports all three permissions granted; a denial is silently ignored.
		if(!TextUtils.isEmpty(nameIL.getEditText().getText()) && !TextUtils.isEmpty(numberIL.getEditText().getText()))
		{
			rxPermissions.request(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE).subscribe(granted -> {
				if(granted)
				{
					showPinDialog();
				}
			});
		}
	}

	private void showPinDialog()
	{
		// Numeric password input limited to exactly 6 characters. onInput is left empty because
		// the PIN is read when the positive button is pressed.
		new MaterialDialog.Builder(this).title(R.string.insert_pin).inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD).inputRange(6, 6).input(null, null, false, new MaterialDialog.InputCallback()
		{
			@Override
			public void onInput(MaterialDialog dialog, CharSequence input)
			{

			}
		}).onPositive(new MaterialDialog.SingleButtonCallback()
		{
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
			{
				pin = dialog.getInputEditText().getText().toString();

				registerAndSendConfigSMS();
			}
		}).show();
	}

	private void registerAndSendConfigSMS()
	{
		progressDialog = new ProgressDialog(OnBoardingActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.show();

		//registriamo per la ricezione dei messaggi, con il numero scritto ora
		if(networkManager != null)
			networkManager.deregisterForReceiveSms();
		networkManager = new NetworkManager(numberIL.getEditText().getText().toString());
		networkManager.registerForReceiveSms(this);
		networkManager.setNetworkManagerListener(this);

		//inviamo gli SMS
		networkManager.sendDescriptionsSms(pin);

		// Recorded after the send so that onStart and the saved state can compute the time left.
		startTimeout = new Date();

		registerForSmsTimeout(maxTimeout); //3 minuti
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(startTimeout != null)
			outState.putLong("startTimeout", startTimeout.getTime());
		outState.putString("configSMS", configSMS);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Paired with getLastCustomNonConfigurationInstance in onCreate, so a rotation keeps the
		// manager that sent the request.
		return networkManager;
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Keeps the screen on while the activity is visible; onStop clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//verifichiamo se stiamo aspettando gli SMS

		if(startTimeout != null)
		{
			// Example: a wait started 60 s ago gives 180000 - 60000 = 120000 ms left. If the
			// result is zero or less, no timer, dialog or SMS reception is restored.
			long timeoutMillis = (startTimeout.getTime() + maxTimeout - new Date().getTime());

			if(timeoutMillis > 0)
			{
				if(networkManager != null)
				{
					// The retained manager still points at the old instance, so reception and the
					// listener are bound again to this activity.
					networkManager.registerForReceiveSms(this);
					networkManager.setNetworkManagerListener(this);
				}
				registerForSmsTimeout(timeoutMillis);
				// Creates a new dialog only when none is showing, because onStop dismissed the
				// earlier one.
				if(progressDialog == null || (progressDialog != null && !progressDialog.isShowing()))
				{
					progressDialog = new ProgressDialog(OnBoardingActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		}
	}

	/**
	 * Each call makes a new subscription and replaces timeoutDisposable. RxJava's timeout also
	 * opens a new window after every item, so the reply handlers dispose the subscription right
	 * after emitting true; otherwise onError would fire later.
	 */
	private void registerForSmsTimeout(long timeoutInMilliseconds)
	{
		// onError fires if no true arrives within the window. It dismisses the dialog, stops SMS
		// reception and asks the user to retry.
		subject.filter(aBoolean -> aBoolean).timeout(timeoutInMilliseconds, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>()
		{
			@Override
			public void onSubscribe(Disposable d)
			{
				// Kept so that onStop and the reply handlers can cancel the pending timeout.
				timeoutDisposable = d;
			}

			@Override
			public void onNext(Boolean value)
			{

			}

			@Override
			public void onError(Throwable e)
			{
				// observeOn places this on the main thread, so the dialogs can be touched here.
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				if(networkManager != null)
				{
					networkManager.deregisterForReceiveSms();
				}

				new AlertDialog.Builder(OnBoardingActivity.this).setTitle(R.string.attention).setMessage("Si è verificato un problema durante la ricezione dei messaggi ti preghiamo di riprovare").setPositiveButton(android.R.string.ok, null)
						.show();
			}

			@Override
			public void onComplete()
			{

			}
		});
	}

	/**
	 * onStart rebuilds the timer, the dialog and SMS reception from the remaining time, so what is
	 * stopped here is not lost for good.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if(networkManager != null)
		{
			networkManager.deregisterForReceiveSms();
		}
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Cancels the pending timeout so it cannot fire while the activity is stopped.
		if(timeoutDisposable != null && !timeoutDisposable.isDisposed())
			timeoutDisposable.dispose();
	}

	@Override
	public void receivedConfigSMS(final String sms)
	{
		// Only stored here; receivedInfoSMS parses it.
		configSMS = sms;
	}

	@Override
	public void receivedInfoSMS(final String sms)
	{
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Cleared before emitting so that a later onStart does not rebuild the wait.
		startTimeout = null;
		subject.onNext(true);
		if(timeoutDisposable != null && !timeoutDisposable.isDisposed())
			timeoutDisposable.dispose();

		// The configuration SMS supplies the descriptions, and the info parser is built from the
		// info SMS together with those lists.
		SMSConfigParser smsConfigParser = new SMSConfigParser(configSMS);
		ArrayList<Zone> zones = smsConfigParser.getZoneDescriptions();
		ArrayList<Partition> partitions = smsConfigParser.getPartitionDescriptions();
		ArrayList<Output> outputs = smsConfigParser.getOutputDescriptions();

		SMSInfoParser smsInfoParser = new SMSInfoParser(sms, partitions, zones, outputs);

		// The panel takes the name and number as they read in the fields at this moment.
		Panel panel = new Panel(nameIL.getEditText().getText().toString(), numberIL.getEditText().getText().toString());

		//saving data
		SharedPreferenceUtils.savePanel(this, panel);
		SharedPreferenceUtils.saveScenarios(this, smsConfigParser.getScenarioDescriptions());
		SharedPreferenceUtils.savePartitions(this, partitions);
		SharedPreferenceUtils.saveZones(this, zones);
		SharedPreferenceUtils.saveOutputs(this, outputs);

		Intent intent = new Intent(OnBoardingActivity.this, PanelActivity.class);
		intent.putExtra("from_onboarding", true);
		startActivity(intent);
		// finish removes onboarding from the back stack once the data is saved.
		finish();
	}

	@Override
	public void receivedSMS()
	{
		// The dialog is updated on the UI thread. Example: countSMS 1 shows "Ricevuto 1 messaggio
		// di configurazione", and 3 shows "Ricevuti 3 messaggi di configurazione".
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				countSMS++;
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.setMessage(String.format("%s %d %s di configurazione", countSMS > 1 ? "Ricevuti" : "Ricevuto", countSMS, countSMS > 1 ? "messaggi" : "messaggio"));
			}
		});
	}

	@Override
	public void receivedWrongPinSMS()
	{
		// Ends the wait the same way as an info reply, but shows the wrong-PIN message and saves
		// nothing.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		startTimeout = null;
		subject.onNext(true);
		if(timeoutDisposable != null && !timeoutDisposable.isDisposed())
			timeoutDisposable.dispose();

		new AlertDialog.Builder(this).setMessage(R.string.wrong_pin).setPositiveButton(android.R.string.ok, null).show();
	}
}
